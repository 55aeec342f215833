/*
 * Mutable record of one item row: kod, carkod, nazev, cena and mnozstvi as Doubles, mj, sleva and
 * dph as Integers, three celkem totals, pozn, sdani and the ids extId and reff, with getters and
 * setters only. Every field starts at 0, 0.0 or empty text. Nothing in this class derives the
 * totals from cena, mnozstvi, sleva or dph; callers set each one.
 */
package eu.melneto.invoicer.object;

public class ObjFakPolozka {
    private long id = 0;
    private String kod = "";
    private String carkod = "";
    private String nazev = "";
    /**
     * The Double fields take a Double in their setters, so passing null stores null, and unboxing
     * the getter's result would then throw.
     */
    private Double cena = 0.0;
    private Double mnozstvi = 0.0;
    private String mj = "";
    /**
     * sleva and dph are boxed Integers, but their setters take int, so they can never become null.
     */
    private Integer sleva = 0;
    private Integer dph = 0;
    private Double celkem = 0.0;
    private Double celkembez = 0.0;
    private Double celkemdph = 0.0;
    private String pozn = "";
    private long extId = 0;
    private int sdani = 0;
    private long reff = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKod() {
        return kod;
    }

    public void setKod(String kod) {
        this.kod = kod;
    }

    public String getCarkod() {
        return carkod;
    }

    public void setCarkod(String carkod) {
        this.carkod = carkod;
    }

    public String getNazev() {
        return nazev;
    }

    public void setNazev(String nazev) {
        this.nazev = nazev;
    }

    public Double getCena() {
        return cena;
    }

    public void setCena(Double cena) {
        this.cena = cena;
    }

    public Double getMnozstvi() {
        return mnozstvi;
    }

    public void setMnozstvi(Double mnozstvi) {
        this.mnozstvi = mnozstvi;
    }

    public String getMj() {
        return mj;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public Integer getSleva() {
        return sleva;
    }

    /**
     * Primitive parameter, autoboxed into the Integer field.
     */
    public void setSleva(int sleva) {
        this.sleva = sleva;
    }

    public Integer getDph() {
        return dph;
    }

    public void setDph(int dph) {
        this.dph = dph;
    }

    public Double getCelkem() {
        return celkem;
    }

    public void setCelkem(Double celkem) {
        this.celkem = celkem;
    }

    public Double getCelkembez() {
        return celkembez;
    }

    public void setCelkembez(Double celkembez) {
        this.celkembez = celkembez;
    }

    public Double getCelkemdph() {
        return celkemdph;
    }

    public void setCelkemdph(Double celkemdph) {
        this.celkemdph = celkemdph;
    }

    public String getPozn() {
        return pozn;
    }

    public void setPozn(String pozn) {
        this.pozn = pozn;
    }

    public long getExtId() {
        return extId;
    }

    public void setExtId(long extId) {
        this.extId = extId;
    }

    public int getSdani() {
        return sdani;
    }

    public void setSdani(int sdani) {
        this.sdani = sdani;
    }

    public long getReff() {
        return reff;
    }

    public void setReff(long reff) {
        this.reff = reff;
    }
}
