/*
 * Plain mutable record of an id, an integer sazba and a pozn text, defaulting to 0, 0 and an empty
 * string so no field starts null.
 */
package eu.melneto.invoicer.object;

public class ObjDPH {
    private long id = 0;
    private int sazba = 0;
    private String pozn = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSazba() {
        return sazba;
    }

    public void setSazba(int sazba) {
        this.sazba = sazba;
    }

    public String getPozn() {
        return pozn;
    }

    public void setPozn(String pozn) {
        this.pozn = pozn;
    }
}
