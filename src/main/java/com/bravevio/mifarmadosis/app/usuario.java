/*
 * Holds one patient's profile as text fields, each with a same-named getter and setter, and is
 * Serializable. Several setters normalise on the way in: an empty string becomes "N/A" for
 * allergies, DNI, birth date, social security number and notes, and sex codes are turned into
 * words. The ten-argument constructor follows a different rule, replacing null rather than empty
 * values with "N/A", and it leaves the ID, contract and session fields null.
 */
package com.bravevio.mifarmadosis.app;

import java.io.Serializable;

public class usuario implements Serializable {
      
    private String _strIdPaciente;
	private String _strNombre;
    private String _strApellidos;
    private String _strAlergias;
    private String _strTelefono;
    private String _strMail;
    private String _strSexo;
    private String _strDNI;
    private String _strFechaNacimiento;
    private String _strSeguridadSocial;
    private String _strNotas;
    private String _strVistoElContrato;
    private String _strCerrarLaSesion;
    
    public String IdPaciente() {
        return _strIdPaciente;
    }
    
    public String Nombre() {
        return _strNombre;
    }

    public String Apellidos() {
        return _strApellidos;
    }

    public String Alergias() {
        return _strAlergias;
    }

    public String Sexo() {
        return _strSexo;
    }

    public String Telefono() {
        return _strTelefono;
    }

    public String Mail() {
        return _strMail;
    }
    
    public String DNI() {
        return _strDNI;
    }

    public String FechaNacimiento() {
        return _strFechaNacimiento;
    }

    public String SeguridadSocial() {
        return _strSeguridadSocial;
    }

    public String Notas() {
        return _strNotas;
    }
    
    public String VistoElContrato() {
        return _strVistoElContrato;
    }

    public String CerrarLaSesion() {
        return _strCerrarLaSesion;
    }
    
        
    public void IdPaciente(String value) {
        _strIdPaciente = value;
    }
    
    public void Nombre(String value) {
        _strNombre = value;
    }
    
    public void Apellidos(String value) {
        _strApellidos = value;
    }
    
    public void Alergias(String value) {
    	// Only the exact empty string is replaced, so a value made only of spaces is kept as
    	// given.
    	if(value.equals("")){ _strAlergias = "N/A"; }else{ _strAlergias = value; }
    }
    
    /**
     * The codes "1" and "2" become "Hombre" and "Mujer", and those texts, as stored by
     * GestionUsuarios, read back as they are. Any other value leaves the previous one untouched.
     */
    public void Sexo(String value) {
    	if(value.equals("1")){ _strSexo = "Hombre"; }else if(value.equals("2")){ _strSexo = "Mujer"; }else if(value.equals("Hombre") || value.equals("Mujer")){ _strSexo = value; }
    }
    
    public void Telefono(String value) {
        _strTelefono = value;
    }
    
    public void Mail(String value) {
        _strMail = value;
    }
    
    
    
    public void DNI(String value) {
    	if(value.equals("")){ _strDNI = "N/A"; }else{ _strDNI = value; }
    }
    
    public void FechaNacimiento(String value) {
    	if(value.equals("")){ _strFechaNacimiento = "N/A"; }else{ _strFechaNacimiento = value; }
    	
    }
    
    public void SeguridadSocial(String value) {
    	if(value.equals("")){ _strSeguridadSocial = "N/A"; }else{ _strSeguridadSocial = value; }
    }
    
    public void Notas(String value) {
    	if(value.equals("")){ _strNotas = "N/A"; }else{ _strNotas = value; }
    }
    
    public void VistoElContrato(String value) {
        _strVistoElContrato = value;
    }

    public void CerrarLaSesion(String value) {
        _strCerrarLaSesion = value;
    }
    
    // Constructores
    public usuario(){}
    
    /**
     * Unlike the setter, the constructor stores allergies as given. A sexo other than "1" or "2"
     * leaves the sex null here; sexo "Hombre", for instance, gives null through this constructor
     * but "Hombre" through Sexo(String).
     */
    public usuario(String nombre, String apellidos, String alergias, String sexo, String telefono, String mail, String DNI, String FechaNacimiento, String SeguridadSocial, String Notas) {
        _strNombre = nombre;
        _strApellidos = apellidos;
        _strAlergias = alergias;
        _strTelefono = telefono;
        _strMail = mail;
        
        if(sexo.equals("1")){ _strSexo = "Hombre"; }else if(sexo.equals("2")){ _strSexo = "Mujer"; }

        // Here only null becomes "N/A". An empty string is kept, which is the reverse of what the
        // matching setters do.
        if(DNI == null){ _strDNI = "N/A"; }else{ _strDNI = DNI; }
        if(FechaNacimiento == null){ _strFechaNacimiento = "N/A"; }else{ _strFechaNacimiento = FechaNacimiento; }
        if(SeguridadSocial == null){ _strSeguridadSocial = "N/A"; }else{ _strSeguridadSocial = SeguridadSocial; }
        if(Notas == null){ _strNotas = "N/A"; }else{ _strNotas = Notas; }
    }
}
