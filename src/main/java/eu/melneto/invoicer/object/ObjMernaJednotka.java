/*
 * Same shape as the other small records here: a long id starting at 0 and Strings nazev and pozn
 * starting as "", each set and read directly.
 */
package eu.melneto.invoicer.object;

public class ObjMernaJednotka {
    private long id = 0;
    private String nazev = "";
    private String pozn = "";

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

    public String getPozn() {
        return pozn;
    }

    public void setPozn(String pozn) {
        this.pozn = pozn;
    }
}
