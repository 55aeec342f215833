/*
 * Holds thirteen fields as a plain mutable record, five ints, four longs and four Strings, every
 * one starting at 0 or "" so a new instance carries no nulls. Setters store their argument with no
 * range or format check.
 */
package eu.melneto.invoicer.object;

public class ObjSystem {
    private int id = 0;
    private int nastaveno = 0;
    private int limit = 0;
    /**
     * varsym, specsym and konstsym are Strings, not numbers, so leading zeros or spaces are kept
     * exactly as set.
     */
    private String varsym = "";
    private String specsym = "";
    private String konstsym = "";
    /**
     * forma, merna, fakid and ucet are long while the other numbers are int; an int value widens
     * into them, but moving a long into mena or sdani needs an explicit cast that can truncate.
     */
    private long forma = 0;
    private long merna = 0;
    private String rada = "";
    private int mena = 0;
    private long fakid = 0;
    private int sdani = 0;
    private long ucet = 0;

    public void setId(int id) {
        this.id = id;
    }

    public void setNastaveno(int nastaveno) {
        this.nastaveno = nastaveno;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getVarsym() {
        return varsym;
    }

    public void setVarsym(String varsym) {
        this.varsym = varsym;
    }

    public String getSpecsym() {
        return specsym;
    }

    public void setSpecsym(String specsym) {
        this.specsym = specsym;
    }

    public String getKonstsym() {
        return konstsym;
    }

    public void setKonstsym(String konstsym) {
        this.konstsym = konstsym;
    }

    public long getForma() {
        return forma;
    }

    public void setForma(long forma) {
        this.forma = forma;
    }

    public long getMerna() {
        return merna;
    }

    public void setMerna(long merna) {
        this.merna = merna;
    }

    public String getRada() {
        return rada;
    }

    public void setRada(String rada) {
        this.rada = rada;
    }

    public int getMena() {
        return mena;
    }

    public void setMena(int mena) {
        this.mena = mena;
    }

    public long getFakid() {
        return fakid;
    }

    public void setFakid(long fakid) {
        this.fakid = fakid;
    }

    public int getSdani() {
        return sdani;
    }

    public void setSdani(int sdani) {
        this.sdani = sdani;
    }

    public long getUcet() {
        return ucet;
    }

    public void setUcet(long ucet) {
        this.ucet = ucet;
    }
}
