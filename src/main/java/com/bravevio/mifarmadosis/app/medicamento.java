/*
 * Holds one medicine's details as strings, with a no-argument getter and a one-argument setter
 * sharing each name. Several setters turn raw server values into display text. An empty end date
 * or note becomes a fixed message, the enlistable flag becomes Sí or No, and backslashes in
 * document paths become forward slashes. Being Serializable lets a whole medicine travel in an
 * Intent extra.
 */
package com.bravevio.mifarmadosis.app;

import java.io.Serializable;

public class medicamento implements Serializable {

    private String _strID;
    private String _strCodigo;
    private String _strNombre;
    private String _strFechaInicio;
    private String _strFechaFin;
    private String _strTipoDePlan;
    private String _strEsEmblistable;
    private String _strDosis;
    private String _strNotas;
    private String _strFichaTecnica;
    private String _strProspecto;

    public String ID()
    {
        return _strID;
    }
    public String Codigo()
    {
        return _strCodigo;
    }
    public String Nombre()
    {
        return _strNombre;
    }
    public String FechaInicio()
    {
        return _strFechaInicio;
    }
    public String FechaFin()
    {
        return _strFechaFin;
    }
    public String TipoDePlan()
    {
        return _strTipoDePlan;
    }
    public String esEmblistable()
    {
        return _strEsEmblistable;
    }
    public String Notas() { return _strNotas; }
    public String Prospecto() { return _strProspecto; }
    public String FichaTecnica() { return _strFichaTecnica; }
    public String Dosis() { return _strDosis; }

    public void ID(String value)
    {
        _strID = value;
    }
    public void Codigo(String value)
    {
        _strCodigo = value;
    }
    public void Nombre(String value)
    {
        _strNombre = value;
    }
    public void FechaInicio(String value)
    {
        _strFechaInicio = value;
    }
    /**
     * value must not be null, since equals is called on it; an empty string is stored as the text
     * No definida.
     */
    public void FechaFin(String value)
    {
        if(value.equals("")) {
            _strFechaFin = "No definida";
        }
        else
        {
            _strFechaFin = value;
        }
    }
    public void TipoDePlan(String value)
    {
        _strTipoDePlan = value;
    }
    public void esEmblistable(String value)
    {
        // Only exactly "1" gives Sí; "0", "true", "01" or an empty string all give No.
        if(value.equals("1"))
        {
            _strEsEmblistable = "Sí";
        }
        else
        {
            _strEsEmblistable = "No";
        }
    }
    public void Notas(String value) {
        if(value.equals("")) {
            _strNotas = "No hay notas asignadas a este medicamento.";
        }
        else
        {
            _strNotas = value;
        }
    }
    public void Prospecto(String value) {
        if ( value.equals(null) )
        {
            _strProspecto = "null";
        }
        else
        {
            // Each backslash becomes a forward slash, so "docs\a.pdf" is stored as "docs/a.pdf";
            // an empty string stays empty.
            _strProspecto = value.replace("\\","/");
        }
    }
    public void FichaTecnica(String value) {
        if( value.equals(null) )
        {
            _strFichaTecnica = "null";
        }
        else
        {
            _strFichaTecnica = value.replace("\\","/");
        }
    }
    public void Dosis(String value) { _strDosis = value; }
    /**
     * Leaves every field null until its setter runs, which is how leerJSON builds each entry.
     */
    public medicamento()
    {}
    public medicamento(String aName)
    {
        _strNombre = aName;
    }

}
