/*
 * A plain mutable record of a long id and thirteen String fields, with no logic beyond field
 * access. Every String starts as "" and the id as 0, so a fresh instance reads as empty rather
 * than null; the setters store what they are given without trimming or checks, so passing null
 * does store null.
 */
package eu.melneto.invoicer.object;

public class ObjFirma {
    /**
     * Starts at 0 and changes only through setId; the class never derives it from the other
     * fields.
     */
    private long id = 0;
    private String nazev = "";
    private String jmeno = "";
    private String email = "";
    private String ic = "";
    private String dic = "";
    private String ulice = "";
    private String mesto = "";
    private String psc = "";
    private String stat = "";
    private String telefon = "";
    private String mobil = "";
    /**
     * ost1 and ost2 follow the same rule as the other Strings: empty by default, stored unchanged,
     * never validated.
     */
    private String ost1 = "";
    private String ost2 = "";

    public void setId(long id) {
        this.id = id;
    }

    public String getNazev() {
        return nazev;
    }

    /**
     * Like every setter here, assigns directly, so a later getNazev returns this exact reference,
     * null included.
     */
    public void setNazev(String nazev) {
        this.nazev = nazev;
    }

    public String getJmeno() {
        return jmeno;
    }

    public void setJmeno(String jmeno) {
        this.jmeno = jmeno;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getUlice() {
        return ulice;
    }

    public void setUlice(String ulice) {
        this.ulice = ulice;
    }

    public String getMesto() {
        return mesto;
    }

    public void setMesto(String mesto) {
        this.mesto = mesto;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getMobil() {
        return mobil;
    }

    public void setMobil(String mobil) {
        this.mobil = mobil;
    }

    public String getOst1() {
        return ost1;
    }

    public void setOst1(String ost1) {
        this.ost1 = ost1;
    }

    public String getOst2() {
        return ost2;
    }

    public void setOst2(String ost2) {
        this.ost2 = ost2;
    }
}
