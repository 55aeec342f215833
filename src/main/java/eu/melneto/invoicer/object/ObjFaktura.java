/*
 * Mutable record of one invoice. It holds numbering (rada, cislo), three date strings, the
 * symbols, the celkem totals, the cizi* fields and kurz, a block of k-prefixed fields with a kdod*
 * sub-block, forma, ucet, and ints such as placeno and exportovano. Every field starts at 0, 0.0
 * or an empty string, so a fresh object holds no null. The two-argument constructor fills the
 * fields taken from an ObjSystem and an ObjFormaUhrady and stamps the dates. The rest, such as
 * cislo, the k fields and the totals, keep their defaults until set.
 */
package eu.melneto.invoicer.object;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ObjFaktura {
    /**
     * long, while kid, ucet and idobj below are int.
     */
    private long id = 0;
    private String rada = "";
    /**
     * Boxed, but setCislo takes a primitive int, so getCislo never returns null; the same holds
     * for the Double totals, kurz and cizicelkem, whose setters all take double.
     */
    private Integer cislo = 0;
    private String datum = "";
    private String plneni = "";
    private String splatnost = "";
    private String varsymbol = "";
    private String specsymbol = "";
    private String konst = "";
    private String text = "";
    /**
     * celkem, celkemdph and celkembez are independent fields; nothing here computes one from the
     * others.
     */
    private Double celkem = 0.0;
    private Double celkemdph = 0.0;
    private Double celkembez = 0.0;
    private int iscizimena = 0;
    /**
     * kurz and cizicelkem are likewise only stored; no conversion happens in this class.
     */
    private Double kurz = 0.0;
    private Double cizicelkem = 0.0;
    private int cizimena = 0;
    private int ciziprepocet = 0;
    /**
     * The k-prefixed fields are held as values on this object, not as a reference to another row;
     * kid is the only id among them.
     */
    private int kid = 0;
    private String knazev = "";
    private String kjmeno = "";
    private String kemail = "";
    private String kic = "";
    private String kdic = "";
    private String kulice = "";
    private String kmesto = "";
    private String kpsc = "";
    private String kstate = "";
    private int kdodaci = 0;
    private String kdodName = "";
    private String kdodUlice = "";
    private String kdodMesto = "";
    private String kdodPsc = "";
    private String kdodState = "";
    private String ktelefon = "";
    private String kmobil = "";
    private String forma = "";
    private int ucet = 0;
    private int idobj = 0;
    private String cislobj = "";
    private int exportovano = 0;
    private int placeno = 0;
    private String pozn = "";
    private String podpis = "";

    /**
     * Leaves every field at its declared default.
     */
    public ObjFaktura() {
    }

    /**
     * New invoice from the defaults: series, symbols and account from the system row, the
     * payment form's name, issue and supply date today, due date in 14 days ("yyyy/M/d").
     */
    public ObjFaktura(ObjSystem sys, ObjFormaUhrady formaUhrady) {
        // sys and formaUhrady must not be null, because both are dereferenced at once.
        this.rada = sys.getRada();
        this.varsymbol = sys.getVarsym();
        this.specsymbol = sys.getSpecsym();
        this.konst = sys.getKonstsym();
        this.ucet = (int) sys.getUcet();
        // Only the payment form's name is copied; no id of the form is kept.
        this.forma = formaUhrady.getNazev();

        // M and d are not zero-padded, so single-digit months and days print as one digit, and
        // these strings do not sort as text in date order.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d");
        // Current moment in the device's default time zone.
        Calendar kalendar = Calendar.getInstance();
        this.datum = format.format(kalendar.getTime());
        // plneni starts equal to datum.
        this.plneni = this.datum;
        // Adds 14 days, rolling over the month and year: from day 25 of a 30-day month, 25 + 14 =
        // 39, and 39 - 30 gives day 9 of the next month.
        kalendar.add(Calendar.DAY_OF_MONTH, 14);
        this.splatnost = format.format(kalendar.getTime());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRada() {
        return rada;
    }

    public void setRada(String rada) {
        this.rada = rada;
    }

    public Integer getCislo() {
        return cislo;
    }

    public void setCislo(int cislo) {
        this.cislo = cislo;
    }

    public String getDatum() {
        return datum;
    }

    /**
     * Stores the text as given; nothing checks it against the yyyy/M/d pattern the constructor
     * uses.
     */
    public void setDatum(String datum) {
        this.datum = datum;
    }

    public String getPlneni() {
        return plneni;
    }

    public void setPlneni(String plneni) {
        this.plneni = plneni;
    }

    public String getSplatnost() {
        return splatnost;
    }

    public void setSplatnost(String splatnost) {
        this.splatnost = splatnost;
    }

    public String getVarsymbol() {
        return varsymbol;
    }

    public void setVarsymbol(String varsymbol) {
        this.varsymbol = varsymbol;
    }

    public String getSpecsymbol() {
        return specsymbol;
    }

    public void setSpecsymbol(String specsymbol) {
        this.specsymbol = specsymbol;
    }

    public String getKonst() {
        return konst;
    }

    public void setKonst(String konst) {
        this.konst = konst;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Double getCelkem() {
        return celkem;
    }

    /**
     * Primitive parameter, autoboxed into the Double field.
     */
    public void setCelkem(double celkem) {
        this.celkem = celkem;
    }

    public Double getCelkemdph() {
        return celkemdph;
    }

    public void setCelkemdph(double celkemdph) {
        this.celkemdph = celkemdph;
    }

    public Double getCelkembez() {
        return celkembez;
    }

    public void setCelkembez(double celkembez) {
        this.celkembez = celkembez;
    }

    public int getIscizimena() {
        return iscizimena;
    }

    public void setIscizimena(int iscizimena) {
        this.iscizimena = iscizimena;
    }

    public Double getKurz() {
        return kurz;
    }

    public void setKurz(double kurz) {
        this.kurz = kurz;
    }

    public Double getCizicelkem() {
        return cizicelkem;
    }

    public void setCizicelkem(double cizicelkem) {
        this.cizicelkem = cizicelkem;
    }

    public int getCizimena() {
        return cizimena;
    }

    public void setCizimena(int cizimena) {
        this.cizimena = cizimena;
    }

    public int getCiziprepocet() {
        return ciziprepocet;
    }

    public void setCiziprepocet(int ciziprepocet) {
        this.ciziprepocet = ciziprepocet;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public String getKnazev() {
        return knazev;
    }

    public void setKnazev(String knazev) {
        this.knazev = knazev;
    }

    public String getKjmeno() {
        return kjmeno;
    }

    public void setKjmeno(String kjmeno) {
        this.kjmeno = kjmeno;
    }

    public String getKemail() {
        return kemail;
    }

    public void setKemail(String kemail) {
        this.kemail = kemail;
    }

    public String getKic() {
        return kic;
    }

    public void setKic(String kic) {
        this.kic = kic;
    }

    public String getKdic() {
        return kdic;
    }

    public void setKdic(String kdic) {
        this.kdic = kdic;
    }

    public String getKulice() {
        return kulice;
    }

    public void setKulice(String kulice) {
        this.kulice = kulice;
    }

    public String getKmesto() {
        return kmesto;
    }

    public void setKmesto(String kmesto) {
        this.kmesto = kmesto;
    }

    public String getKpsc() {
        return kpsc;
    }

    public void setKpsc(String kpsc) {
        this.kpsc = kpsc;
    }

    public String getKstate() {
        return kstate;
    }

    public void setKstate(String kstate) {
        this.kstate = kstate;
    }

    public int getKdodaci() {
        return kdodaci;
    }

    public void setKdodaci(int kdodaci) {
        this.kdodaci = kdodaci;
    }

    public String getKdodName() {
        return kdodName;
    }

    public void setKdodName(String kdodName) {
        this.kdodName = kdodName;
    }

    public String getKdodUlice() {
        return kdodUlice;
    }

    public void setKdodUlice(String kdodUlice) {
        this.kdodUlice = kdodUlice;
    }

    public String getKdodMesto() {
        return kdodMesto;
    }

    public void setKdodMesto(String kdodMesto) {
        this.kdodMesto = kdodMesto;
    }

    public String getKdodPsc() {
        return kdodPsc;
    }

    public void setKdodPsc(String kdodPsc) {
        this.kdodPsc = kdodPsc;
    }

    public String getKdodState() {
        return kdodState;
    }

    public void setKdodState(String kdodState) {
        this.kdodState = kdodState;
    }

    public String getKtelefon() {
        return ktelefon;
    }

    public void setKtelefon(String ktelefon) {
        this.ktelefon = ktelefon;
    }

    public String getKmobil() {
        return kmobil;
    }

    public void setKmobil(String kmobil) {
        this.kmobil = kmobil;
    }

    public String getForma() {
        return forma;
    }

    public void setForma(String forma) {
        this.forma = forma;
    }

    public int getUcet() {
        return ucet;
    }

    /**
     * Takes an int, matching the field, and the constructor already narrows the system value with
     * a cast.
     */
    public void setUcet(int ucet) {
        this.ucet = ucet;
    }

    public int getIdobj() {
        return idobj;
    }

    public void setIdobj(int idobj) {
        this.idobj = idobj;
    }

    public String getCislobj() {
        return cislobj;
    }

    public void setCislobj(String cislobj) {
        this.cislobj = cislobj;
    }

    public int getExportovano() {
        return exportovano;
    }

    public void setExportovano(int exportovano) {
        this.exportovano = exportovano;
    }

    public int getPlaceno() {
        return placeno;
    }

    public void setPlaceno(int placeno) {
        this.placeno = placeno;
    }

    public String getPozn() {
        return pozn;
    }

    public void setPozn(String pozn) {
        this.pozn = pozn;
    }

    public String getPodpis() {
        return podpis;
    }

    public void setPodpis(String podpis) {
        this.podpis = podpis;
    }
}
