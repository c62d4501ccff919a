/*
 * Holds a weekly schedule as 35 strings, one for each pair of meal slot (Desayuno, Comida,
 * Merienda, Cena, Resopon) and weekday (Lunes to Domingo), and each one starts as "0". Each slot
 * has a getter that returns the stored string and an overloaded method of the same name that takes
 * a String. Because the class implements Serializable, an instance can be put into an Intent extra
 * as a whole, the way usuario is passed between screens here.
 */
package com.bravevio.mifarmadosis.app;

import java.io.Serializable;

public class PlanSemanal implements Serializable{

	/**
	 * All five rows use the same day order, Lunes through Domingo, so a slot's field name is _str
	 * followed by the meal and then the day. Adding a day or a meal means adding a field, a getter
	 * and a one-argument method to keep this pattern. The values are plain strings, so a caller
	 * reads "0", not a number, and must parse it before doing any arithmetic.
	 */
	private String _strDesayunoLunes = "0", _strDesayunoMartes = "0", _strDesayunoMiercoles = "0", _strDesayunoJueves = "0", _strDesayunoViernes = "0", _strDesayunoSabado = "0", _strDesayunoDomingo = "0",
					_strComidaLunes = "0", _strComidaMartes = "0", _strComidaMiercoles = "0", _strComidaJueves = "0", _strComidaViernes = "0", _strComidaSabado = "0", _strComidaDomingo = "0",
					_strMeriendaLunes = "0", _strMeriendaMartes = "0", _strMeriendaMiercoles = "0", _strMeriendaJueves = "0", _strMeriendaViernes = "0", _strMeriendaSabado = "0", _strMeriendaDomingo = "0",
					_strCenaLunes = "0", _strCenaMartes = "0", _strCenaMiercoles = "0", _strCenaJueves = "0", _strCenaViernes = "0", _strCenaSabado = "0", _strCenaDomingo = "0",
					_strResoponLunes = "0", _strResoponMartes = "0", _strResoponMiercoles = "0", _strResoponJueves = "0", _strResoponViernes = "0", _strResoponSabado = "0", _strResoponDomingo = "0";
	
	public PlanSemanal() {}
	
	/**
	 * Each getter returns the stored reference directly. String is immutable, so a caller cannot
	 * change the plan through the returned value.
	 */
	public String DesayunoLunes() {
		return _strDesayunoLunes;
	}

	public String DesayunoMartes() {
		return _strDesayunoMartes;
	}

	public String DesayunoMiercoles() {
		return _strDesayunoMiercoles;
	}

	public String DesayunoJueves() {
		return _strDesayunoJueves;
	}

	public String DesayunoViernes() {
		return _strDesayunoViernes;
	}

	public String DesayunoSabado() {
		return _strDesayunoSabado;
	}

	public String DesayunoDomingo() {
		return _strDesayunoDomingo;
	}

	public String ComidaLunes() {
		return _strComidaLunes;
	}

	public String ComidaMartes() {
		return _strComidaMartes;
	}

	public String ComidaMiercoles() {
		return _strComidaMiercoles;
	}

	public String ComidaJueves() {
		return _strComidaJueves;
	}

	public String ComidaViernes() {
		return _strComidaViernes;
	}

	public String ComidaSabado() {
		return _strComidaSabado;
	}

	public String ComidaDomingo() {
		return _strComidaDomingo;
	}

	public String MeriendaLunes() {
		return _strMeriendaLunes;
	}

	public String MeriendaMartes() {
		return _strMeriendaMartes;
	}

	public String MeriendaMiercoles() {
		return _strMeriendaMiercoles;
	}

	public String MeriendaJueves() {
		return _strMeriendaJueves;
	}

	public String MeriendaViernes() {
		return _strMeriendaViernes;
	}

	public String MeriendaSabado() {
		return _strMeriendaSabado;
	}

	public String MeriendaDomingo() {
		return _strMeriendaDomingo;
	}

	public String CenaLunes() {
		return _strCenaLunes;
	}

	public String CenaMartes() {
		return _strCenaMartes;
	}

	public String CenaMiercoles() {
		return _strCenaMiercoles;
	}

	public String CenaJueves() {
		return _strCenaJueves;
	}

	public String CenaViernes() {
		return _strCenaViernes;
	}

	public String CenaSabado() {
		return _strCenaSabado;
	}

	public String CenaDomingo() {
		return _strCenaDomingo;
	}

	public String ResoponLunes() {
		return _strResoponLunes;
	}

	public String ResoponMartes() {
		return _strResoponMartes;
	}

	public String ResoponMiercoles() {
		return _strResoponMiercoles;
	}

	public String ResoponJueves() {
		return _strResoponJueves;
	}

	public String ResoponViernes() {
		return _strResoponViernes;
	}

	public String ResoponSabado() {
		return _strResoponSabado;
	}

	public String ResoponDomingo() {
		return _strResoponDomingo;
	}
	
	/**
	 * Replaces the Desayuno value for Lunes with whatever is passed. A null is stored as given,
	 * and DesayunoLunes() then returns that null unchanged.
	 */
	public void DesayunoLunes(String value) {
		_strDesayunoLunes = value;
	}

	public void DesayunoMartes(String value) {

	}

	public void DesayunoMiercoles(String value) {

	}

	public void DesayunoJueves(String value) {

	}

	public void DesayunoViernes(String value) {

	}

	public void DesayunoSabado(String value) {

	}

	public void DesayunoDomingo(String value) {

	}

	public void ComidaLunes(String value) {

	}

	public void ComidaMartes(String value) {

	}

	public void ComidaMiercoles(String value) {

	}

	public void ComidaJueves(String value) {

	}

	public void ComidaViernes(String value) {

	}

	public void ComidaSabado(String value) {

	}

	public void ComidaDomingo(String value) {

	}

	public void MeriendaLunes(String value) {

	}

	public void MeriendaMartes(String value) {

	}

	public void MeriendaMiercoles(String value) {

	}

	public void MeriendaJueves(String value) {

	}

	public void MeriendaViernes(String value) {

	}

	public void MeriendaSabado(String value) {

	}

	public void MeriendaDomingo(String value) {

	}

	public void CenaLunes(String value) {

	}

	public void CenaMartes(String value) {

	}

	public void CenaMiercoles(String value) {

	}

	public void CenaJueves(String value) {

	}

	public void CenaViernes(String value) {

	}

	public void CenaSabado(String value) {

	}

	public void CenaDomingo(String value) {

	}

	public void ResoponLunes(String value) {

	}

	public void ResoponMartes(String value) {

	}

	public void ResoponMiercoles(String value) {

	}

	public void ResoponJueves(String value) {

	}

	public void ResoponViernes(String value) {

	}

	public void ResoponSabado(String value) {

	}

	public void ResoponDomingo(String value) {

	}
}
