/*
 * Holds one interaction: an effect text and the two medicines involved, each a plain string with a
 * getter and setter; CustomListIncompatibilidades reads the three getters to fill a row.
 */
package com.bravevio.mifarmadosis.app;

public class Incompatibilidad {
    private String Efecto;
    private String Medicamento1;
    private String Medicamento2;


    public String getEfecto() {
        return Efecto;
    }

    public void setEfecto(String efecto) {
        Efecto = efecto;
    }

    public String getMedicamento1() {
        return Medicamento1;
    }

    public void setMedicamento1(String medicamento1) {
        Medicamento1 = medicamento1;
    }

    public String getMedicamento2() {
        return Medicamento2;
    }

    public void setMedicamento2(String medicamento2) {
        Medicamento2 = medicamento2;
    }


}
