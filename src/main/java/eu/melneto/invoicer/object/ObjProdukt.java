/*
 * A mutable record for one product row: a long id, Strings kod, carkod, nazev, mj and pozn, and
 * boxed cena, dph and extID; App.produkt fills it for tests and DatabaseEngine.getProdukt returns
 * it.
 */
package eu.melneto.invoicer.object;

public class ObjProdukt {
    private long id = 0;
    private String kod = "";
    private String carkod = "";
    private String nazev = "";
    /**
     * cena, dph and extID are boxed but their setters take primitives, so they start at 0.0 or 0
     * and can never hold null.
     */
    private Double cena = 0.0;
    /**
     * mj starts as "" here; App.produkt sets it to "ks".
     */
    private String mj = "";
    private Integer dph = 0;
    private String pozn = "";
    private Integer extID = 0;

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

    public void setCena(double cena) {
        this.cena = cena;
    }

    public String getMj() {
        return mj;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public Integer getDph() {
        return dph;
    }

    public void setDph(int dph) {
        this.dph = dph;
    }

    public String getPozn() {
        return pozn;
    }

    public void setPozn(String pozn) {
        this.pozn = pozn;
    }

    public Integer getExtID() {
        return extID;
    }

    public void setExtID(int extID) {
        this.extID = extID;
    }
}
