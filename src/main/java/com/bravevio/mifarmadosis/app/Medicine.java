/*
 * Plain data holder for one medicine, built from JSON by Jackson through the no-argument
 * constructor. Fields marked @JsonProperty take their values from the lowercase JSON keys named
 * there, and the rest are matched by their own property names. The two-argument constructor fills
 * only code and name, while the full constructor sets every field.
 */
package com.bravevio.mifarmadosis.app;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Modelo clase - JSON
 */
public class Medicine {
    /**
     * With no annotation, codigo, nombre, unidad, uni and nombre2 are read from JSON keys spelled
     * exactly like the property names.
     */
    private String codigo;
    private String nombre;
    /**
     * The annotation sets the JSON key for this property, so "coddoh" in the reply lands in
     * codDoh. The same holds for each annotated field below.
     */
    @JsonProperty("coddoh")
    private int codDoh;
    @JsonProperty("forfar")
    private int forFar;
    private double unidad;
    @JsonProperty("nombrecorto")
    private String nombreCorto;
    @JsonProperty("nombredes")
    private String nombreDes;
    @JsonProperty("familialarga")
    private String familiaLarga;
    @JsonProperty("codesta")
    private int codEsta;
    private int uni;
    private String nombre2;

    /**
     * Constructor por defecto
     * Requerido por Jackson
     */
    public Medicine() {}

    /**
     * Every other field keeps its default: 0 for the ints, 0.0 for unidad and null for the
     * strings.
     */
    public Medicine(String medCod, String medName){
        codigo = medCod;
        nombre = medName;
    }

    public Medicine(String codigo, String nombre, int codDoh, int forFar, double unidad,
                    String nombreCorto, String nombreDes, String familiaLarga, int codEsta,
                    int uni, String nombre2) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.codDoh = codDoh;
        this.forFar = forFar;
        this.unidad = unidad;
        this.nombreCorto = nombreCorto;
        this.nombreDes = nombreDes;
        this.familiaLarga = familiaLarga;
        this.codEsta = codEsta;
        this.uni = uni;
        this.nombre2 = nombre2;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getCodDoh() {
        return codDoh;
    }

    public void setCodDoh(int codDoh) {
        this.codDoh = codDoh;
    }

    public int getForFar() {
        return forFar;
    }

    public void setForFar(int forFar) {
        this.forFar = forFar;
    }

    public double getUnidad() {
        return unidad;
    }

    public void setUnidad(double unidad) {
        this.unidad = unidad;
    }

    public String getNombreCorto() {
        return nombreCorto;
    }

    public void setNombreCorto(String nombreCorto) {
        this.nombreCorto = nombreCorto;
    }

    public String getNombreDes() {
        return nombreDes;
    }

    public void setNombreDes(String nombreDes) {
        this.nombreDes = nombreDes;
    }

    public String getFamiliaLarga() {
        return familiaLarga;
    }

    public void setFamiliaLarga(String familiaLarga) {
        this.familiaLarga = familiaLarga;
    }

    public int getCodEsta() {
        return codEsta;
    }

    public void setCodEsta(int codEsta) {
        this.codEsta = codEsta;
    }

    public int getUni() {
        return uni;
    }

    public void setUni(int uni) {
        this.uni = uni;
    }

    public String getNombre2() {
        return nombre2;
    }

    public void setNombre2(String nombre2) {
        this.nombre2 = nombre2;
    }
}
