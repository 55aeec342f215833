/*
 * Carries one contact as a plain mutable record: a long id, String fields, two int fields and a
 * group of five Strings prefixed dod that parallels nazev, ulice, mesto, psc and state. Fields
 * start at 0 or "" so an unfilled instance yields no null, and each setter stores its argument
 * unchanged. CatalogueTest reads instances back through DatabaseEngine.getKontakt and
 * getAllKontakt and checks that nazev and email survive a save and a later edit.
 */
package eu.melneto.invoicer.object;

public class ObjKontakt {
    private long id = 0;
    private String nazev = "";
    private String jmeno = "";
    private String email = "";
    private String ic = "";
    private String dic = "";
    private String ulice = "";
    private String mesto = "";
    private String psc = "";
    /**
     * Spelled state, unlike stat in ObjFirma; the accessors are getState and setState.
     */
    private String state = "";
    /**
     * An int, not a boolean, defaulting to 0; the class puts no range on it, so any int is kept as
     * set.
     */
    private int dodaci = 0;
    /**
     * dodName, dodUlice, dodMesto, dodPSC and dodState line up with nazev, ulice, mesto, psc and
     * state but are stored separately; setting one group never changes the other.
     */
    private String dodName = "";
    private String dodUlice = "";
    private String dodMesto = "";
    private String dodPSC = "";
    private String dodState = "";
    private String telefon = "";
    private String mobil = "";
    private String pozn = "";
    /**
     * An int like dodaci, defaulting to 0, whereas ObjProdukt keeps its extID as a boxed Integer.
     */
    private int extid = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNazev() {
        return nazev;
    }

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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getDodaci() {
        return dodaci;
    }

    public void setDodaci(int dodaci) {
        this.dodaci = dodaci;
    }

    public String getDodName() {
        return dodName;
    }

    public void setDodName(String dodName) {
        this.dodName = dodName;
    }

    public String getDodUlice() {
        return dodUlice;
    }

    public void setDodUlice(String dodUlice) {
        this.dodUlice = dodUlice;
    }

    public String getDodMesto() {
        return dodMesto;
    }

    public void setDodMesto(String dodMesto) {
        this.dodMesto = dodMesto;
    }

    public String getDodPSC() {
        return dodPSC;
    }

    public void setDodPSC(String dodPSC) {
        this.dodPSC = dodPSC;
    }

    public String getDodState() {
        return dodState;
    }

    public void setDodState(String dodState) {
        this.dodState = dodState;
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

    public String getPozn() {
        return pozn;
    }

    public void setPozn(String pozn) {
        this.pozn = pozn;
    }

    public int getExtid() {
        return extid;
    }

    public void setExtid(int extid) {
        this.extid = extid;
    }
}
