/*
 * A mutable record of a long id, Strings mena and symbol, a Double kurz and an int mnozstvi, all
 * starting at 0 or "".
 */
package eu.melneto.invoicer.object;

public class ObjMena {
    private long id = 0;
    private String mena = "";
    private String symbol = "";
    private Double kurz = 0.0;
    private int mnozstvi = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMena() {
        return mena;
    }

    public void setMena(String mena) {
        this.mena = mena;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Double getKurz() {
        return kurz;
    }

    /**
     * Takes a primitive double, which is boxed on assignment, so kurz is never null and getKurz
     * can be unboxed without a null check.
     */
    public void setKurz(double kurz) {
        this.kurz = kurz;
    }

    public int getMnozstvi() {
        return mnozstvi;
    }

    public void setMnozstvi(int mnozstvi) {
        this.mnozstvi = mnozstvi;
    }
}
