/*
 * A plain mutable record of a long id and four Strings, nazev, cisloUctu, iban and swift, each
 * String starting as "". The setters store text as given, so no format check is applied to iban,
 * swift or cisloUctu here.
 */
package eu.melneto.invoicer.object;

public class ObjUcet {
    private long id = 0;
    private String nazev = "";
    private String cisloUctu = "";
    private String iban = "";
    private String swift = "";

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

    public String getCisloUctu() {
        return cisloUctu;
    }

    public void setCisloUctu(String cisloUctu) {
        this.cisloUctu = cisloUctu;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getSwift() {
        return swift;
    }

    public void setSwift(String swift) {
        this.swift = swift;
    }
}
