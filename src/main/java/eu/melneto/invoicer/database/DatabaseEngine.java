/*
 * Stores the data of an invoicing app in one SQLite file and renders its invoices. On a new file,
 * onCreate builds eleven tables and seeds one company row, one account, one settings row, a zero
 * VAT rate, four units, two payment forms and four currencies; the company and settings rows get
 * _id 1, which their accessors then hard-code. Contact and product data are copied into invoice
 * and item rows when picked. Item totals are computed by spocitejPolozku before storing and then
 * summed into the invoice by vypoctiFakturu. drawFakturaPDFpages and drawFakturaBitmapPages lay an
 * invoice out at two scales, and countFakturaPages replays the same vertical steps to give the
 * page total printed in every footer. The rest copies the database file to and from external
 * storage, exports contacts as CSV and mails the rendered PDF.
 */
package eu.melneto.invoicer.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.widget.Toast;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.object.ObjDPH;
import eu.melneto.invoicer.object.ObjFakPolozka;
import eu.melneto.invoicer.object.ObjFaktura;
import eu.melneto.invoicer.object.ObjFirma;
import eu.melneto.invoicer.object.ObjFormaUhrady;
import eu.melneto.invoicer.object.ObjKontakt;
import eu.melneto.invoicer.object.ObjMena;
import eu.melneto.invoicer.object.ObjMernaJednotka;
import eu.melneto.invoicer.object.ObjProdukt;
import eu.melneto.invoicer.object.ObjSystem;
import eu.melneto.invoicer.object.ObjUcet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each method asks the helper for a database through getReadableDatabase or getWritableDatabase on
 * every call instead of keeping its own handle; the helper returns its cached connection, opening
 * the file and running onCreate the first time. The stored context supplies localized strings,
 * toasts and the mail chooser. Because Toast.makeText needs a thread with a Looper, the methods
 * that show toasts expect to run on such a thread, as the main thread is.
 */
public class DatabaseEngine extends SQLiteOpenHelper{
    //Database version
    private static final int DATABASE_VERSION = 1;
    //Database name
    private static final String DATABASE_NAME = "MainDatabase";

    //Names of the tables
    public static final String TBL_KONTAKT = "tblKontakt";
    /**
     * Table names are public so other classes can build their own queries; every CREATE statement
     * and every FROM clause in this class is built from these constants.
     */
    public static final String TBL_FAKTURA = "tblFaktura";
    public static final String TBL_PRODUKT = "tblProdukt";
    public static final String TBL_POLOZKA = "tblPolozka";
    public static final String TBL_FIRMA = "tblFirma";
    public static final String TBL_UCET = "tblUcet";
    public static final String TBL_SYSTEM = "tblSystem";
    public static final String TBL_DPH = "tblDPH";
    public static final String TBL_MENA = "tblMENA";
    public static final String TBL_FORMYUHRAD = "tblFormyUhrad";
    public static final String TBL_MERNEJEDNOTKY = "tblMerneJednotky";

    //Kontakt table names
    public static final String KEY_KONTAKT_ID = "_id";
    public static final String KEY_KONTAKT_NAZEV = "nazev";
    public static final String KEY_KONTAKT_JMENO = "jmeno";
    public static final String KEY_KONTAKT_MAIL = "email";
    public static final String KEY_KONTAKT_IC = "ic";
    public static final String KEY_KONTAKT_DIC = "dic";
    public static final String KEY_KONTAKT_ADRULICE = "ulice";
    public static final String KEY_KONTAKT_ADRMESTO = "mesto";
    public static final String KEY_KONTAKT_ADRPSC = "psc";
    public static final String KEY_KONTAKT_ADRSTATE = "stat";
    /**
     * dodaci is an INTEGER flag. Once addKontaktPick copies it into an invoice as kdodaci, any
     * nonzero value makes both renderers print a second, delivery-address column beside the
     * billing address.
     */
    public static final String KEY_KONTAKT_DODACI = "dodaci";
    public static final String KEY_KONTAKT_DODNAME = "dodjmeno";
    public static final String KEY_KONTAKT_DODULICE = "dodulice";
    public static final String KEY_KONTAKT_DODMESTO = "dodmesto";
    public static final String KEY_KONTAKT_DODPSC = "dodpsc";
    public static final String KEY_KONTAKT_DODSTATE = "dodstate";
    public static final String KEY_KONTAKT_TELEFON = "telefon";
    public static final String KEY_KONTAKT_MOBIL = "mobil";
    public static final String KEY_KONTAKT_POZN = "pozn";
    public static final String KEY_KONTAKT_EXTID = "extid";

    //Faktura table names
    public static final String KEY_FAKTURA_ID = "_id";
    /**
     * The order of these constants does not match TBLFAKTURA_CREATE. Cursor readers such as
     * getFaktura index columns in CREATE order, so adding a constant here changes nothing until
     * the CREATE string and every index-based reader are changed together.
     */
    public static final String KEY_FAKTURA_RADA = "rada";
    public static final String KEY_FAKTURA_CISLO = "cislo";
    public static final String KEY_FAKTURA_DATUM = "datum";
    public static final String KEY_FAKTURA_DATUMPLNENI = "plneni";
    public static final String KEY_FAKTURA_DATUMSPLATNOST = "splatnost";
    public static final String KEY_FAKTURA_VARSYM = "varsymbol";
    public static final String KEY_FAKTURA_SPECSYM = "specsymbol";
    public static final String KEY_FAKTURA_CELKEM = "celkem";
    public static final String KEY_FAKTURA_CELKEMDPH = "celkemdph";
    public static final String KEY_FAKTURA_CELKEMBEZ = "celkembez";
    public static final String KEY_FAKTURA_TEXT = "text";
    public static final String KEY_FAKTURA_ISCIZIMENA = "iscizimena";
    public static final String KEY_FAKTURA_CIZICELKEM= "cizicelkem";
    public static final String KEY_FAKTURA_KURZ = "kurz";
    public static final String KEY_FAKTURA_CIZIMENA = "cizimena";
    public static final String KEY_FAKTURA_CIZIPREPOCET = "ciziprepocet";
    /**
     * kid and the k-prefixed columns through kmobil hold a copy of the customer taken by
     * addKontaktPick, not a live link. Editing or deleting the tblKontakt row through aktKontakt
     * or delKontakt leaves invoices already filled unchanged, and the renderers print only these
     * copies.
     */
    public static final String KEY_FAKTURA_KID = "kid";
    public static final String KEY_FAKTURA_KNAZEV = "knazev";
    public static final String KEY_FAKTURA_KJMENO = "kjmeno";
    public static final String KEY_FAKTURA_KMAIL = "kemail";
    public static final String KEY_FAKTURA_KIC = "kic";
    public static final String KEY_FAKTURA_KDIC = "kdic";
    public static final String KEY_FAKTURA_KADRULICE = "kulice";
    public static final String KEY_FAKTURA_KADRMESTO = "kmesto";
    public static final String KEY_FAKTURA_KADRPSC = "kpsc";
    public static final String KEY_FAKTURA_KADRSTATE = "kstate";
    public static final String KEY_FAKTURA_KDODACI = "kdodaci";
    public static final String KEY_FAKTURA_KDODNAME = "kdodname";
    public static final String KEY_FAKTURA_KDODULICE ="kdodulice";
    public static final String KEY_FAKTURA_KDODMESTO ="kdodmesto";
    public static final String KEY_FAKTURA_KDODPSC ="kdodpsc";
    public static final String KEY_FAKTURA_KDODSTATE ="kdodstate";
    public static final String KEY_FAKTURA_KTELEFON="ktelefon";
    public static final String KEY_FAKTURA_KMOBIL="kmobil";
    /**
     * forma is TEXT and is printed exactly as stored, so an invoice does not point at a
     * tblFormyUhrad row. The following ucet column is an INTEGER account id that getUcet resolves
     * when rendering and that uctDelDependency counts before an account may be deleted.
     */
    public static final String KEY_FAKTURA_FORMA="forma";
    public static final String KEY_FAKTURA_UCET="ucet";
    public static final String KEY_FAKTURA_KONSTSYM="konst";
    public static final String KEY_FAKTURA_IDOBJ="idobj";
    public static final String KEY_FAKTURA_CISLOOBJ="cisloobj";
    public static final String KEY_FAKTURA_EXPORTOVANO="exportovano";
    /**
     * placeno is written as 1 or 0 by setFakturaZaplaceno and read back by getFaktura at index 41.
     */
    public static final String KEY_FAKTURA_PLACENO="placeno";
    public static final String KEY_FAKTURA_POZN="pozn";
    public static final String KEY_FAKTURA_PODPIS="podpis";

    //Produkt table names
    public static final String KEY_PRODUKT_ID  = "_id";
    public static final String KEY_PRODUKT_KOD = "kod";
    public static final String KEY_PRODUKT_CARKOD = "carkod";
    public static final String KEY_PRODUKT_NAZEV = "nazev";
    public static final String KEY_PRODUKT_CENA = "cena";
    public static final String KEY_PRODUKT_MJ = "mj";
    public static final String KEY_PRODUKT_DPH = "dph";
    public static final String KEY_PRODUKT_POZN = "pozn";
    public static final String KEY_PRODUKT_EXTID = "extid";

     //Polozka table names
    public static final String KEY_POLOZKA_ID  = "_id";
    public static final String KEY_POLOZKA_KOD = "kod";
    public static final String KEY_POLOZKA_CARKOD = "carkod";
    public static final String KEY_POLOZKA_NAZEV = "nazev";
    public static final String KEY_POLOZKA_CENA = "cena";
    public static final String KEY_POLOZKA_MNOZSTVI = "mnozstvi";
    public static final String KEY_POLOZKA_MJ = "mj";
    public static final String KEY_POLOZKA_SLEVA = "sleva";
    public static final String KEY_POLOZKA_DPH = "dph";
    public static final String KEY_POLOZKA_CELKEM = "celkem";
    public static final String KEY_POLOZKA_CELKEMBEZ = "celkembez";
    public static final String KEY_POLOZKA_CELKEMDPH = "celkemdph";
    public static final String KEY_POLOZKA_POZN = "pozn";
    public static final String KEY_POLOZKA_EXTID = "extid";
    /**
     * reff holds the _id of the owning invoice. Every item query in this class selects on it, and
     * getFakturaCelkem with its two sibling sums adds up only the items carrying a given value.
     */
    public static final String KEY_POLOZKA_REFF = "reff";
    /**
     * sdani is copied from the settings row by produkt2polozka when an item is built. Nonzero
     * makes spocitejPolozku treat the price as including tax, zero as excluding it; changing the
     * setting later leaves stored items as they were.
     */
    public static final String KEY_POLOZKA_SDANI = "sdani";

    //Firma table names
    public static final String KEY_FIRMA_ID  = "_id";
    public static final String KEY_FIRMA_NAZEV = "nazev";
    public static final String KEY_FIRMA_JMENO = "jmeno";
    public static final String KEY_FIRMA_MAIL = "email";
    public static final String KEY_FIRMA_IC = "ic";
    public static final String KEY_FIRMA_DIC = "dic";
    public static final String KEY_FIRMA_ADRULICE = "ulice";
    public static final String KEY_FIRMA_ADRMESTO = "mesto";
    public static final String KEY_FIRMA_ADRPSC = "psc";
    public static final String KEY_FIRMA_ADRSTAT = "stat";
    public static final String KEY_FIRMA_TELEFON = "telefon";
    public static final String KEY_FIRMA_MOBIL = "mobil";
    public static final String KEY_FIRMA_OST1  = "ost1";
    public static final String KEY_FIRMA_OST2 = "ost2";

    //Ucet table names
    public static final String KEY_UCET_ID  = "_id";
    public static final String KEY_UCET_NAZEV = "nazev";
    public static final String KEY_UCET_CISLOUCTU  = "cislouctu";
    public static final String KEY_UCET_IBAN = "iban";
    public static final String KEY_UCET_SWIFT = "swift";

    //System table names
    public static final String KEY_SYSTEM_ID  = "_id";
    /**
     * nastaveno is read by getSysNastaveno and written by setSysNastaveno; onCreate seeds it as 0,
     * and aktSystem never writes it.
     */
    public static final String KEY_SYSTEM_NASTAVENO  = "nastaveno";
    /**
     * limitFak is read by getSystemLimit and written by setLimit; aktSystem leaves it untouched.
     */
    public static final String KEY_SYSTEM_LIMIT  = "limitFak";
    public static final String KEY_SYSTEM_VARSYM = "varsym";
    public static final String KEY_SYSTEM_SPECSYM = "specsym";
    public static final String KEY_SYSTEM_KONSTSYM = "konstsym";
    public static final String KEY_SYSTEM_FORMA = "forma";
    public static final String KEY_SYSTEM_MERNA = "merna";
    public static final String KEY_SYSTEM_RADA = "rada";
    public static final String KEY_SYSTEM_MENA = "mena";
    public static final String KEY_SYSTEM_FAKID = "fakid";
    public static final String KEY_SYSTEM_SDANI = "sdani";
    /**
     * ucet names the default account. delUcet refuses to delete the account whose id equals it,
     * and both getDefUcet and getSysUcet read it as column index 12.
     */
    public static final String KEY_SYSTEM_UCET = "ucet";

    //DPH table names
    public static final String KEY_DPH_ID  = "_id";
    /**
     * sazba is a whole percentage such as 21. Items copy their dph from the product and
     * spocitejPolozku uses that number directly as the percentage, so no item row points at a
     * tblDPH row.
     */
    public static final String KEY_DPH_SAZBA = "sazba";
    public static final String KEY_DPH_POZN = "pozn";

    //Merne jednotky table names
    public static final String KEY_MERNEJEDNOTKY_ID  = "_id";
    public static final String KEY_MERNEJEDNOTKY_NAZEV = "nazev";
    public static final String KEY_MERNEJEDNOTKY_POZN = "pozn";

    //Formy Uhrad table names
    public static final String KEY_FORMYUHRAD_ID  = "_id";
    public static final String KEY_FORMYUHRAD_NAZEV = "nazev";
    public static final String KEY_FORMYUHRAD_POZN = "pozn";

    //MENA table names
    public static final String KEY_MENA_ID = "_id";
    public static final String KEY_MENA_MENA = "mena";
    public static final String KEY_MENA_SYMBOL = "symbol";
    /**
     * aktFakturaCiziMena copies a currency's mnozstvi into the invoice's ciziprepocet, the number
     * setFakturaCelkem divides kurz by; the invoice's kurz itself comes from the caller, not from
     * this column.
     */
    public static final String KEY_MENA_KURZ = "kurz";
    public static final String KEY_MENA_MNOZSTVI = "mnozstvi";

    //CREATE TABLES
    //Create table tblKontakt
    private static final String TBLKONTAKT_CREATE = "CREATE TABLE if not exists " + TBL_KONTAKT + " (" +
            KEY_KONTAKT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_KONTAKT_NAZEV + " TEXT," +
            KEY_KONTAKT_JMENO+" TEXT," +
            KEY_KONTAKT_MAIL+" TEXT," +
            KEY_KONTAKT_IC+" TEXT," +
            KEY_KONTAKT_DIC+" TEXT," +
            KEY_KONTAKT_ADRULICE+" TEXT," +
            KEY_KONTAKT_ADRMESTO+" TEXT," +
            KEY_KONTAKT_ADRPSC+" TEXT," +
            KEY_KONTAKT_ADRSTATE+" TEXT," +
            KEY_KONTAKT_DODACI+" INTEGER," +
            KEY_KONTAKT_DODNAME+" TEXT," +
            KEY_KONTAKT_DODULICE+" TEXT," +
            KEY_KONTAKT_DODMESTO+" TEXT," +
            KEY_KONTAKT_DODPSC+" TEXT," +
            KEY_KONTAKT_DODSTATE+" TEXT," +
            KEY_KONTAKT_TELEFON+" TEXT," +
            KEY_KONTAKT_MOBIL+" TEXT," +
            KEY_KONTAKT_POZN+" TEXT," +
            KEY_KONTAKT_EXTID+" INTEGER" +
            ");";

    //Create table tblFaktura
    private static final String TBLFAKTURA_CREATE = "CREATE TABLE if not exists " + TBL_FAKTURA + " (" +
            KEY_FAKTURA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_FAKTURA_RADA + " TEXT," +
            KEY_FAKTURA_CISLO +" INTEGER," +
            KEY_FAKTURA_DATUM +" TEXT," +
            KEY_FAKTURA_DATUMPLNENI +" TEXT," +
            KEY_FAKTURA_DATUMSPLATNOST +" TEXT," +
            KEY_FAKTURA_VARSYM +" TEXT," +
            KEY_FAKTURA_SPECSYM +" TEXT," +
            KEY_FAKTURA_TEXT +" TEXT," +
            KEY_FAKTURA_CELKEM +" REAL," +
            KEY_FAKTURA_CELKEMDPH +" REAL," +
            KEY_FAKTURA_CELKEMBEZ +" REAL," +
            KEY_FAKTURA_ISCIZIMENA +" INTEGER," +
            KEY_FAKTURA_KURZ +" REAL," +
            KEY_FAKTURA_CIZICELKEM +" REAL," +
            KEY_FAKTURA_CIZIMENA +" INTEGER," +
            KEY_FAKTURA_CIZIPREPOCET +" INTEGER," +
            KEY_FAKTURA_KID +" INTEGER," +
            KEY_FAKTURA_KNAZEV +" TEXT," +
            KEY_FAKTURA_KJMENO +" TEXT," +
            KEY_FAKTURA_KMAIL +" TEXT," +
            KEY_FAKTURA_KIC +" TEXT," +
            KEY_FAKTURA_KDIC +" TEXT," +
            KEY_FAKTURA_KADRULICE +" TEXT," +
            KEY_FAKTURA_KADRMESTO +" TEXT," +
            KEY_FAKTURA_KADRPSC +" TEXT," +
            KEY_FAKTURA_KADRSTATE +" TEXT," +
            KEY_FAKTURA_KDODACI +" INTEGER," +
            KEY_FAKTURA_KDODNAME +" TEXT," +
            KEY_FAKTURA_KDODULICE +" TEXT," +
            KEY_FAKTURA_KDODMESTO +" TEXT," +
            KEY_FAKTURA_KDODPSC +" TEXT," +
            KEY_FAKTURA_KDODSTATE +" TEXT," +
            KEY_FAKTURA_KTELEFON +" TEXT," +
            KEY_FAKTURA_KMOBIL +" TEXT," +
            KEY_FAKTURA_FORMA +" TEXT," +
            KEY_FAKTURA_UCET +" INTEGER," +
            KEY_FAKTURA_KONSTSYM +" TEXT," +
            KEY_FAKTURA_IDOBJ +" INTEGER," +
            KEY_FAKTURA_CISLOOBJ +" TEXT," +
            KEY_FAKTURA_EXPORTOVANO +" INTEGER," +
            KEY_FAKTURA_PLACENO +" INTEGER," +
            KEY_FAKTURA_POZN +" TEXT," +
            KEY_FAKTURA_PODPIS +" TEXT" +
            ");";

    /**
     * Column positions here are what getAllPolozka, getFakPolozka and the three sum methods read
     * by index: celkem is 9, celkembez 10, celkemdph 11, sdani 14 and reff 15. sleva and dph are
     * INTEGER, so discount and tax percentages are whole numbers. Unlike the other CREATE strings
     * this one is package-visible.
     */
    static final String TBLPOLOZKA_CREATE = "CREATE TABLE if not exists " + TBL_POLOZKA + " (" +
            KEY_POLOZKA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_POLOZKA_KOD + " TEXT," +
            KEY_POLOZKA_CARKOD +" TEXT," +
            KEY_POLOZKA_NAZEV +" TEXT," +
            KEY_POLOZKA_CENA +" REAL," +
            KEY_POLOZKA_MNOZSTVI +" REAL," +
            KEY_POLOZKA_MJ +" TEXT," +
            KEY_POLOZKA_SLEVA +" INTEGER," +
            KEY_POLOZKA_DPH +" INTEGER," +
            KEY_POLOZKA_CELKEM +" REAL," +
            KEY_POLOZKA_CELKEMBEZ +" REAL," +
            KEY_POLOZKA_CELKEMDPH +" REAL," +
            KEY_POLOZKA_POZN +" TEXT," +
            KEY_POLOZKA_EXTID +" INTEGER," +
            KEY_POLOZKA_SDANI +" INTEGER," +
            KEY_POLOZKA_REFF + " INTEGER REFERENCES " + TBL_FAKTURA + "(" + KEY_FAKTURA_ID + ")" +
            ");";

    /**
     * getProdukt reads this order by index, 0 for _id through 8 for extid; cena is REAL and dph an
     * INTEGER percentage that produkt2polozka hands to items unchanged.
     */
    private static final String TBLPRODUKT_CREATE = "CREATE TABLE if not exists " + TBL_PRODUKT + " (" +
            KEY_PRODUKT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_PRODUKT_KOD +" TEXT," +
            KEY_PRODUKT_CARKOD +" TEXT," +
            KEY_PRODUKT_NAZEV +" TEXT," +
            KEY_PRODUKT_CENA +" REAL," +
            KEY_PRODUKT_MJ +" TEXT," +
            KEY_PRODUKT_DPH +" INTEGER," +
            KEY_PRODUKT_POZN +" TEXT," +
            KEY_PRODUKT_EXTID +" INTEGER" +
            ");";

    /**
     * Holds the issuing company. Only the row with _id 1 is ever read or updated, by getFirma and
     * aktFirma; onCreate inserts that row on a new file.
     */
    private static final String TBLFIRMA_CREATE = "CREATE TABLE if not exists " + TBL_FIRMA + " (" +
            KEY_FIRMA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_FIRMA_NAZEV + " TEXT," +
            KEY_FIRMA_JMENO+" TEXT," +
            KEY_FIRMA_MAIL+" TEXT," +
            KEY_FIRMA_IC+" TEXT," +
            KEY_FIRMA_DIC+" TEXT," +
            KEY_FIRMA_ADRULICE+" TEXT," +
            KEY_FIRMA_ADRMESTO+" TEXT," +
            KEY_FIRMA_ADRPSC+" TEXT," +
            KEY_FIRMA_ADRSTAT+" TEXT," +
            KEY_FIRMA_TELEFON+" TEXT," +
            KEY_FIRMA_MOBIL+" TEXT," +
            KEY_FIRMA_OST1+" TEXT," +
            KEY_FIRMA_OST2+" TEXT" +
            ");";

    /**
     * Bank accounts printed in the invoice's account band. Invoices refer to one by id in their
     * ucet column, and the settings row names the default one.
     */
    private static final String TBLUCET_CREATE = "CREATE TABLE if not exists " + TBL_UCET + " (" +
            KEY_UCET_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_UCET_NAZEV + " TEXT," +
            KEY_UCET_CISLOUCTU+" TEXT," +
            KEY_UCET_IBAN+" TEXT," +
            KEY_UCET_SWIFT+" TEXT" +
            ");";

    /**
     * A single settings row, _id 1, seeded by onCreate. getSystem reads all 13 columns by index 0
     * to 12, and each per-field getter below reads one index from the same row; forma, merna, mena
     * and ucet hold ids of rows in their own tables.
     */
    private static final String TBLSYSTEM_CREATE = "CREATE TABLE if not exists " + TBL_SYSTEM + " (" +
            KEY_SYSTEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_SYSTEM_NASTAVENO + " INTEGER," +
            KEY_SYSTEM_LIMIT + " INTEGER," +
            KEY_SYSTEM_VARSYM + " TEXT," +
            KEY_SYSTEM_SPECSYM + " TEXT," +
            KEY_SYSTEM_KONSTSYM + " TEXT," +
            KEY_SYSTEM_FORMA + " INTEGER," +
            KEY_SYSTEM_MERNA + " INTEGER," +
            KEY_SYSTEM_RADA + " TEXT," +
            KEY_SYSTEM_MENA + " INTEGER," +
            KEY_SYSTEM_FAKID + " INTEGER," +
            KEY_SYSTEM_SDANI + " INTEGER," +
            KEY_SYSTEM_UCET + " INTEGER" +
            ");";

    /**
     * onCreate seeds a 0 percent rate as _id 1, which delDPH will not delete.
     */
    private static final String TBLDPH_CREATE = "CREATE TABLE if not exists " + TBL_DPH + " (" +
            KEY_DPH_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_DPH_SAZBA + " INTEGER," +
            KEY_DPH_POZN + " TEXT" +
            ");";

    /**
     * Units of measure; the settings row's merna names the default, which delMernaJednotka will
     * not delete. Items store the unit as text in their mj column, not as an id.
     */
    private static final String TBLMERNEJEDNOTKY_CREATE = "CREATE TABLE if not exists " + TBL_MERNEJEDNOTKY + " (" +
            KEY_MERNEJEDNOTKY_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_MERNEJEDNOTKY_NAZEV + " TEXT," +
            KEY_MERNEJEDNOTKY_POZN + " TEXT" +
            ");";

    /**
     * Payment forms; the settings row's forma names the default, which delFormaUhrady will not
     * delete.
     */
    private static final String TBLFORMYUHRAD_CREATE = "CREATE TABLE if not exists " + TBL_FORMYUHRAD + " (" +
            KEY_FORMYUHRAD_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_FORMYUHRAD_NAZEV + " TEXT," +
            KEY_FORMYUHRAD_POZN + " TEXT" +
            ");";

    /**
     * Currencies. The settings row's mena names the home currency, whose symbol the renderers
     * print after every amount, and an invoice's cizimena names its foreign one.
     */
    private static final String TBLMENA_CREATE = "CREATE TABLE if not exists " + TBL_MENA + " (" +
            KEY_MENA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_MENA_MENA + " TEXT," +
            KEY_MENA_SYMBOL + " TEXT," +
            KEY_MENA_KURZ + " REAL," +
            KEY_MENA_MNOZSTVI + " INTEGER" +
            ");";
    //************************************************************************

    private final Context context;


    /**
     * Storing the context is all the constructor does; no database is opened until a method first
     * asks for one.
     */
    public DatabaseEngine(Context context) {
        // A null cursor factory gives the default Cursor; DATABASE_VERSION is compared with the
        // version stored in the file to decide whether onUpgrade runs when the file is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs when the helper opens a file that has no schema yet, and again from onUpgrade. All DDL
     * runs first, then the seed rows. On a new file every seeded table starts empty, so its first
     * insert gets _id 1; the settings row, getFirma and the protected-row checks in the delete
     * methods all depend on those ids.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create tables
        db.execSQL(TBLKONTAKT_CREATE);
        db.execSQL(TBLFAKTURA_CREATE);
        db.execSQL(TBLPOLOZKA_CREATE);
        db.execSQL(TBLPRODUKT_CREATE);
        db.execSQL(TBLFIRMA_CREATE);
        db.execSQL(TBLUCET_CREATE);
        db.execSQL(TBLSYSTEM_CREATE);
        db.execSQL(TBLDPH_CREATE); //DPH
        db.execSQL(TBLMENA_CREATE); //Meny
        db.execSQL(TBLFORMYUHRAD_CREATE); //Formyuhrad
        db.execSQL(TBLMERNEJEDNOTKY_CREATE); // Merne jednotky

        //Set default values - firma
        ObjFirma firma = new ObjFirma();
        // The 2 passed to each ContentValues is only an initial capacity; the map grows to hold
        // every put that follows.
        ContentValues valuesFirma = new ContentValues(2); //Used to store values
        // The company name starts as this literal text; the other columns come from the getters of
        // a freshly constructed ObjFirma, so they carry whatever that class initializes them to.
        valuesFirma.put(KEY_FIRMA_NAZEV, "XXXXXXXX");
        valuesFirma.put(KEY_FIRMA_JMENO, firma.getJmeno());
        valuesFirma.put(KEY_FIRMA_MAIL, firma.getEmail());
        valuesFirma.put(KEY_FIRMA_IC, firma.getIc());
        valuesFirma.put(KEY_FIRMA_DIC, firma.getDic());
        valuesFirma.put(KEY_FIRMA_ADRULICE, firma.getUlice());
        valuesFirma.put(KEY_FIRMA_ADRMESTO, firma.getMesto());
        valuesFirma.put(KEY_FIRMA_ADRPSC, firma.getPsc());
        valuesFirma.put(KEY_FIRMA_ADRSTAT, firma.getStat());
        valuesFirma.put(KEY_FIRMA_TELEFON, firma.getTelefon());
        valuesFirma.put(KEY_FIRMA_MOBIL, firma.getMobil());
        valuesFirma.put(KEY_FIRMA_OST1, firma.getOst1());
        valuesFirma.put(KEY_FIRMA_OST2, firma.getOst2());
        // On a new file this becomes _id 1, the only company row getFirma and aktFirma use.
        db.insert(TBL_FIRMA, null, valuesFirma); //Insert new values as last

        //Set default values - ucet
        ContentValues valuesUcet = new ContentValues(2); //Used to store values
        // The account's number, IBAN and SWIFT start as empty strings, so the renderers print no
        // headings for those three until they are filled in.
        valuesUcet.put(KEY_UCET_NAZEV, "XXXXXXXX");
        valuesUcet.put(KEY_UCET_CISLOUCTU, "");
        valuesUcet.put(KEY_UCET_IBAN, "");
        valuesUcet.put(KEY_UCET_SWIFT, "");
        // Becomes account _id 1, matching the ucet value 1 seeded into the settings row below.
        db.insert(TBL_UCET, null, valuesUcet); //Insert new values as last

        //Set default values - system
        ContentValues valuesSystem = new ContentValues(2); //Used to store values
        // nastaveno and limitFak start at 0; their getters fall back to 1 only when the settings
        // row cannot be read at all.
        valuesSystem.put(KEY_SYSTEM_NASTAVENO, 0);
        valuesSystem.put(KEY_SYSTEM_LIMIT, 0);
        valuesSystem.put(KEY_SYSTEM_VARSYM, "");
        valuesSystem.put(KEY_SYSTEM_SPECSYM, "");
        valuesSystem.put(KEY_SYSTEM_KONSTSYM, "");
        // forma, merna, mena and ucet all start at 1, the id each of those tables gives its first
        // seeded row: the first payment form, the first unit, the first currency inserted below
        // and the account above.
        valuesSystem.put(KEY_SYSTEM_FORMA, 1);
        valuesSystem.put(KEY_SYSTEM_MERNA, 1);
        // rada is the series text getRada returns; addFaktura numbers invoices separately for each
        // series value it is given, starting at 1.
        valuesSystem.put(KEY_SYSTEM_RADA, "INV");
        valuesSystem.put(KEY_SYSTEM_MENA, 1);
        valuesSystem.put(KEY_SYSTEM_FAKID, 0);
        // sdani 0 makes items built later price tax-exclusive: spocitejPolozku adds VAT on top of
        // the price.
        valuesSystem.put(KEY_SYSTEM_SDANI, 0);
        valuesSystem.put(KEY_SYSTEM_UCET, 1);
        // Becomes settings row _id 1, the only row every system accessor reads or updates.
        db.insert(TBL_SYSTEM, null, valuesSystem); //Insert new values as last

        //DPH values
        ContentValues valuesDPH = new ContentValues(2); //Used to store values
        valuesDPH.put(KEY_DPH_SAZBA, 0);
        // The 0 percent rate becomes _id 1, the one delDPH refuses to delete; its note is a
        // localized string.
        valuesDPH.put(KEY_DPH_POZN, context.getString(R.string.str_zadnedph));
        db.insert(TBL_DPH, null, valuesDPH); //Insert new values as last

        //Merne Jednotky
        ContentValues valuesKs = new ContentValues(2); //Used to store values
        // Unit names come from string resources where they are words and are literal for kg, h and
        // min; the four rows get _id 1 to 4 in this order, making the first one the default unit.
        valuesKs.put(KEY_MERNEJEDNOTKY_NAZEV, context.getString(R.string.str_ks));
        valuesKs.put(KEY_MERNEJEDNOTKY_POZN, context.getString(R.string.str_kus));
        db.insert(TBL_MERNEJEDNOTKY, null, valuesKs); //Insert new values as last

        ContentValues valuesKg = new ContentValues(2); //Used to store values
        valuesKg.put(KEY_MERNEJEDNOTKY_NAZEV, "kg");
        valuesKg.put(KEY_MERNEJEDNOTKY_POZN, "kilogram");
        db.insert(TBL_MERNEJEDNOTKY, null, valuesKg); //Insert new values as last

        ContentValues valuesHodina = new ContentValues(2); //Used to store values
        valuesHodina.put(KEY_MERNEJEDNOTKY_NAZEV, "h");
        valuesHodina.put(KEY_MERNEJEDNOTKY_POZN, context.getString(R.string.str_hodina));
        db.insert(TBL_MERNEJEDNOTKY, null, valuesHodina); //Insert new values as last

        ContentValues valuesMinuta = new ContentValues(2); //Used to store values
        valuesMinuta.put(KEY_MERNEJEDNOTKY_NAZEV, "min");
        valuesMinuta.put(KEY_MERNEJEDNOTKY_POZN, context.getString(R.string.str_minuta));
        db.insert(TBL_MERNEJEDNOTKY, null, valuesMinuta); //Insert new values as last

        //Formy uhrad
        ContentValues valuesHotove = new ContentValues(2); //Used to store values
        // Payment forms get _id 1 and 2 in this order; the first is the default named by the
        // settings row.
        valuesHotove.put(KEY_FORMYUHRAD_NAZEV, context.getString(R.string.str_platbahotove));
        valuesHotove.put(KEY_FORMYUHRAD_POZN, context.getString(R.string.str_platbavhotovosti));
        db.insert(TBL_FORMYUHRAD, null, valuesHotove); //Insert new values as last

        ContentValues valuesKartou = new ContentValues(2); //Used to store values
        valuesKartou.put(KEY_FORMYUHRAD_NAZEV, context.getString(R.string.str_platbakartou));
        valuesKartou.put(KEY_FORMYUHRAD_POZN, context.getString(R.string.str_platbapomociplatebnikarty));
        db.insert(TBL_FORMYUHRAD, null, valuesKartou); //Insert new values as last

        //Meny
        ContentValues valuesUSD = new ContentValues(2); //Used to store values
        // Currencies are inserted in this order as _id 1 to 4, so USD is the home currency named
        // by the settings row. Each starts with kurz 1.0 for 1 unit; invoices take their own kurz
        // from aktFakturaCiziMena, not from these rows.
        valuesUSD.put(KEY_MENA_MENA, "USD");
        valuesUSD.put(KEY_MENA_SYMBOL, "$");
        valuesUSD.put(KEY_MENA_KURZ, 1.0);
        valuesUSD.put(KEY_MENA_MNOZSTVI, 1);
        db.insert(TBL_MENA, null, valuesUSD); //Insert new values as last

        ContentValues valuesEUR = new ContentValues(2); //Used to store values
        valuesEUR.put(KEY_MENA_MENA, "EUR");
        valuesEUR.put(KEY_MENA_SYMBOL, "€");
        valuesEUR.put(KEY_MENA_KURZ, 1.0);
        valuesEUR.put(KEY_MENA_MNOZSTVI, 1);
        db.insert(TBL_MENA, null, valuesEUR); //Insert new values as last

        ContentValues valuesGBP = new ContentValues(2); //Used to store values
        valuesGBP.put(KEY_MENA_MENA, "GBP");
        valuesGBP.put(KEY_MENA_SYMBOL, "₤");
        valuesGBP.put(KEY_MENA_KURZ, 1.0);
        valuesGBP.put(KEY_MENA_MNOZSTVI, 1);
        db.insert(TBL_MENA, null, valuesGBP); //Insert new values as last

        ContentValues valuesCZK = new ContentValues(2); //Used to store values
        valuesCZK.put(KEY_MENA_MENA, "CZK");
        valuesCZK.put(KEY_MENA_SYMBOL, "Kč");
        valuesCZK.put(KEY_MENA_KURZ, 1.0);
        valuesCZK.put(KEY_MENA_MNOZSTVI, 1);
        db.insert(TBL_MENA, null, valuesCZK); //Insert new values as last
    }

    /**
     * The helper calls this only when DATABASE_VERSION is higher than the version stored in the
     * file; while the constant stays at 1, a file created by this class never reaches it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each CREATE uses if not exists, so tables already in the file are kept as they are, with
        // their rows and columns; no column is added to an existing table by this call.
        onCreate(db);  // Create tables again
    }

    //Table Kontakt methods
    // Adding new Kontakt
    public long addKontakt(ObjKontakt kontakt) {
        // Maps every ObjKontakt field to its column and inserts one row; _id is left for
        // AUTOINCREMENT to assign, so the object's own id is ignored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues(2);
        values.put(KEY_KONTAKT_NAZEV, kontakt.getNazev());
        values.put(KEY_KONTAKT_JMENO, kontakt.getJmeno());
        values.put(KEY_KONTAKT_MAIL, kontakt.getEmail());
        values.put(KEY_KONTAKT_IC, kontakt.getIc());
        values.put(KEY_KONTAKT_DIC, kontakt.getDic());
        values.put(KEY_KONTAKT_ADRULICE, kontakt.getUlice());
        values.put(KEY_KONTAKT_ADRMESTO, kontakt.getMesto());
        values.put(KEY_KONTAKT_ADRPSC, kontakt.getPsc());
        values.put(KEY_KONTAKT_ADRSTATE, kontakt.getState());
        values.put(KEY_KONTAKT_DODACI, kontakt.getDodaci());
        values.put(KEY_KONTAKT_DODNAME, kontakt.getDodName());
        values.put(KEY_KONTAKT_DODULICE, kontakt.getDodUlice());
        values.put(KEY_KONTAKT_DODMESTO, kontakt.getDodMesto());
        values.put(KEY_KONTAKT_DODPSC, kontakt.getDodPSC());
        values.put(KEY_KONTAKT_DODSTATE, kontakt.getDodState());
        values.put(KEY_KONTAKT_TELEFON, kontakt.getTelefon());
        values.put(KEY_KONTAKT_MOBIL, kontakt.getMobil());
        values.put(KEY_KONTAKT_POZN, kontakt.getPozn());
        values.put(KEY_KONTAKT_EXTID, kontakt.getExtid());

        //Insert new values as last
        db.insert(TBL_KONTAKT, null, values);

        // The row id from insert is not passed on: callers get 1 even if insert returned -1.
        return 1;
    }

    /**
     * Inserts the list in order through addKontakt, one row per element; an empty list inserts
     * nothing. The result is always 1.
     */
    public long addKontakty(List<ObjKontakt> kontakty) {
        for(ObjKontakt x : kontakty)  {
            addKontakt(x);
        }
        return 1;
    }


    /**
     * Copies contact idz into invoice idf's customer columns. If no contact has id idz, getKontakt
     * returns an unfilled ObjKontakt and whatever its fields hold is written instead. The
     * contact's pozn and extid are not copied, so the invoice's own pozn stays as it was.
     */
    public long addKontaktPick(long idf, long idz) {
        ObjKontakt knt;
        knt = getKontakt(idz);

        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(idf) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        // kid keeps the contact's id alongside the copied fields; the renderers use only the
        // copied text, never kid.
        values.put(KEY_FAKTURA_KID, knt.getId());
        values.put(KEY_FAKTURA_KNAZEV, knt.getNazev());
        values.put(KEY_FAKTURA_KJMENO, knt.getJmeno());
        values.put(KEY_FAKTURA_KMAIL, knt.getEmail());
        values.put(KEY_FAKTURA_KIC, knt.getIc());
        values.put(KEY_FAKTURA_KDIC, knt.getDic());
        values.put(KEY_FAKTURA_KADRULICE, knt.getUlice());
        values.put(KEY_FAKTURA_KADRMESTO, knt.getMesto());
        values.put(KEY_FAKTURA_KADRPSC, knt.getPsc());
        values.put(KEY_FAKTURA_KADRSTATE, knt.getState());
        values.put(KEY_FAKTURA_KDODACI, knt.getDodaci());
        values.put(KEY_FAKTURA_KDODNAME, knt.getDodName());
        values.put(KEY_FAKTURA_KDODULICE, knt.getDodUlice());
        values.put(KEY_FAKTURA_KDODMESTO, knt.getDodMesto());
        values.put(KEY_FAKTURA_KDODPSC, knt.getDodPSC());
        values.put(KEY_FAKTURA_KDODSTATE, knt.getDodState());
        values.put(KEY_FAKTURA_KTELEFON, knt.getTelefon());
        values.put(KEY_FAKTURA_KMOBIL, knt.getMobil());

        //Update data
        db.update(TBL_FAKTURA, values,					// table/values
                KEY_FAKTURA_ID+"=?", args);		// selections/args

        // Returns 1 whether or not a row with _id idf existed to update.
        return 1;
    }

    /**
     * Same column mapping as the overload above, but takes the contact as given instead of reading
     * tblKontakt, so the values written are whatever the caller holds, including a contact never
     * saved; its getId() still lands in kid.
     */
    public long addKontaktPick(long idf, ObjKontakt knt) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(idf) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_FAKTURA_KID, knt.getId());
        values.put(KEY_FAKTURA_KNAZEV, knt.getNazev());
        values.put(KEY_FAKTURA_KJMENO, knt.getJmeno());
        values.put(KEY_FAKTURA_KMAIL, knt.getEmail());
        values.put(KEY_FAKTURA_KIC, knt.getIc());
        values.put(KEY_FAKTURA_KDIC, knt.getDic());
        values.put(KEY_FAKTURA_KADRULICE, knt.getUlice());
        values.put(KEY_FAKTURA_KADRMESTO, knt.getMesto());
        values.put(KEY_FAKTURA_KADRPSC, knt.getPsc());
        values.put(KEY_FAKTURA_KADRSTATE, knt.getState());
        values.put(KEY_FAKTURA_KDODACI, knt.getDodaci());
        values.put(KEY_FAKTURA_KDODNAME, knt.getDodName());
        values.put(KEY_FAKTURA_KDODULICE, knt.getDodUlice());
        values.put(KEY_FAKTURA_KDODMESTO, knt.getDodMesto());
        values.put(KEY_FAKTURA_KDODPSC, knt.getDodPSC());
        values.put(KEY_FAKTURA_KDODSTATE, knt.getDodState());
        values.put(KEY_FAKTURA_KTELEFON, knt.getTelefon());
        values.put(KEY_FAKTURA_KMOBIL, knt.getMobil());

        //Update data
        db.update(TBL_FAKTURA, values,					// table/values
                KEY_FAKTURA_ID+"=?", args);		// selections/args

        return 1;
    }


    /**
     * Overwrites every column of the row whose _id equals kontakt.getId(); an id matching no row
     * updates nothing. Invoices keep their own copies of the previous values.
     */
    public long aktKontakt(ObjKontakt kontakt) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(kontakt.getId()) };


        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_KONTAKT_NAZEV, kontakt.getNazev());
        values.put(KEY_KONTAKT_JMENO, kontakt.getJmeno());
        values.put(KEY_KONTAKT_MAIL, kontakt.getEmail());
        values.put(KEY_KONTAKT_IC, kontakt.getIc());
        values.put(KEY_KONTAKT_DIC, kontakt.getDic());
        values.put(KEY_KONTAKT_ADRULICE, kontakt.getUlice());
        values.put(KEY_KONTAKT_ADRMESTO, kontakt.getMesto());
        values.put(KEY_KONTAKT_ADRPSC, kontakt.getPsc());
        values.put(KEY_KONTAKT_ADRSTATE, kontakt.getState());
        values.put(KEY_KONTAKT_DODACI, kontakt.getDodaci());
        values.put(KEY_KONTAKT_DODNAME, kontakt.getDodName());
        values.put(KEY_KONTAKT_DODULICE, kontakt.getDodUlice());
        values.put(KEY_KONTAKT_DODMESTO, kontakt.getDodMesto());
        values.put(KEY_KONTAKT_DODPSC, kontakt.getDodPSC());
        values.put(KEY_KONTAKT_DODSTATE, kontakt.getDodState());
        values.put(KEY_KONTAKT_TELEFON, kontakt.getTelefon());
        values.put(KEY_KONTAKT_MOBIL, kontakt.getMobil());
        values.put(KEY_KONTAKT_POZN, kontakt.getPozn());
        values.put(KEY_KONTAKT_EXTID, kontakt.getExtid());


        //Update data
        db.update(TBL_KONTAKT, values,					// table/values
                KEY_KONTAKT_ID+"=?", args);		// selections/args

        return 1;
    }

    //Get a specific Kontakt
    public ObjKontakt getKontakt(long id) {
        //Open connection to database
        String query = "SELECT  * FROM " + TBL_KONTAKT + " WHERE _id=" + id;
        // When the id matches no row the method returns a new ObjKontakt with nothing set; callers
        // can only tell by looking at its fields.
        SQLiteDatabase db = this.getReadableDatabase();
        //Cursor to the selected kontakt
        Cursor cursor = db.rawQuery(query, null);
        //Create empty kontakt
        ObjKontakt kontakt = new ObjKontakt();
        //Fill kontakt with data
        if (cursor.moveToFirst())
        {
            // Indices follow TBLKONTAKT_CREATE: 0 is _id, 9 stat, 10 dodaci and 19 extid. Adding
            // or reordering columns there shifts them here and in getAllKontakt alike.
            kontakt.setId(cursor.getLong(0));
            kontakt.setNazev(cursor.getString(1));
            kontakt.setJmeno(cursor.getString(2));
            kontakt.setEmail(cursor.getString(3));
            kontakt.setIc(cursor.getString(4));
            kontakt.setDic(cursor.getString(5));
            kontakt.setUlice(cursor.getString(6));
            kontakt.setMesto(cursor.getString(7));
            kontakt.setPsc(cursor.getString(8));
            kontakt.setState(cursor.getString(9));
            kontakt.setDodaci(cursor.getInt(10));
            kontakt.setDodName(cursor.getString(11));
            kontakt.setDodUlice(cursor.getString(12));
            kontakt.setDodMesto(cursor.getString(13));
            kontakt.setDodPSC(cursor.getString(14));
            kontakt.setDodState(cursor.getString(15));
            kontakt.setTelefon(cursor.getString(16));
            kontakt.setMobil(cursor.getString(17));
            kontakt.setPozn(cursor.getString(18));
            kontakt.setExtid(cursor.getInt(19));

        }
        // The cursor is closed before returning; the database handle itself stays open for later
        // calls.
        cursor.close();
        return kontakt;
    }

    //Get all kontakts
    public List<ObjKontakt> getAllKontakt() {
        //Build stuff to get all data
        String query = "SELECT * FROM " + TBL_KONTAKT + " ORDER BY "+KEY_KONTAKT_ID;
        // Rows come back ordered by _id, which with AUTOINCREMENT and no explicit ids is the order
        // they were inserted.
        SQLiteDatabase db = this.getReadableDatabase();
        List<ObjKontakt> listKontaktu = new ArrayList<ObjKontakt>();
        //Create cursor
        Cursor cursor = db.rawQuery(query, null);
        // moveToFirst is false on an empty table, so the list then comes back empty, never null.
        if (cursor.moveToFirst())	{
            do {
                //Add stufff
                ObjKontakt kontakt = new ObjKontakt();
                kontakt.setId(cursor.getLong(0));
                kontakt.setNazev(cursor.getString(1));
                kontakt.setJmeno(cursor.getString(2));
                kontakt.setEmail(cursor.getString(3));
                kontakt.setIc(cursor.getString(4));
                kontakt.setDic(cursor.getString(5));
                kontakt.setUlice(cursor.getString(6));
                kontakt.setMesto(cursor.getString(7));
                kontakt.setPsc(cursor.getString(8));
                kontakt.setState(cursor.getString(9));
                // getLong cast to int gives the same result as getInt for any value inside the int
                // range.
                kontakt.setDodaci((int)cursor.getLong(10));
                kontakt.setDodName(cursor.getString(11));
                kontakt.setDodUlice(cursor.getString(12));
                kontakt.setDodMesto(cursor.getString(13));
                kontakt.setDodPSC(cursor.getString(14));
                kontakt.setDodState(cursor.getString(15));
                kontakt.setTelefon(cursor.getString(16));
                kontakt.setMobil(cursor.getString(17));
                kontakt.setPozn(cursor.getString(18));
                kontakt.setExtid((int)cursor.getLong(19));
                listKontaktu.add(kontakt);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return listKontaktu;
    }

    /**
     * Writes every contact as one line under /Invoicer/Export on external storage. Fields come in
     * table column order, each in double quotes, UTF-8, with no header row. Any exception closes
     * the file and ends the export with a toast that it cannot be saved; the success toast appears
     * only after the file is closed.
     */
    public void expKontaktAllCsv() {
        // The timestamp is taken once, so every part of the file name shares the same moment.
        Calendar c = Calendar.getInstance();
        // The whole table is loaded into memory before the export file is opened.
        List<ObjKontakt> listKontaktu = getAllKontakt();

        // Directories are created on demand; the result of mkdirs is not checked, so a failure
        // shows up later as an exception from FileOutputStream and the error toast.
        File exportDir = new File(Environment.getExternalStorageDirectory(), "/Invoicer/Export/");
        if (!exportDir.exists())
            exportDir.mkdirs();
        // The name joins the company name, a localized word and the date and time. MONTH is
        // zero-based, hence the +1, and month and day are not zero-padded. HOUR is the 12-hour
        // field, 0 to 11, and both it and MINUTE are padded to two digits, so 3:07 gives 0307.
        File exportFile = new File(Environment.getExternalStorageDirectory(), "/Invoicer/Export/" +getFirma().getNazev()+"_"+context.getString(R.string.str_kontakt)+"_"+ "Export_"+c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+"_"+String.format("%02d",c.get(Calendar.HOUR)) + String.format("%02d",c.get(Calendar.MINUTE))+".csv");

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(exportFile);

            // A null field is written as the text null, since string concatenation converts null
            // to that word.
            for(ObjKontakt x : listKontaktu) {
                String pom = "\""+x.getId()
                            +"\",\""+x.getNazev()
                            +"\",\""+x.getJmeno()
                            +"\",\""+x.getEmail()
                            +"\",\""+x.getIc()
                            +"\",\""+x.getDic()
                            +"\",\""+x.getUlice()
                            +"\",\""+x.getMesto()
                            +"\",\""+x.getPsc()
                            +"\",\""+x.getState()
                            +"\",\""+x.getDodaci()
                            +"\",\""+x.getDodName()
                            +"\",\""+x.getDodUlice()
                            +"\",\""+x.getDodMesto()
                            +"\",\""+x.getDodPSC()
                            +"\",\""+x.getDodState()
                            +"\",\""+x.getTelefon()
                            +"\",\""+x.getMobil()
                            +"\",\""+x.getPozn()
                            +"\",\""+x.getExtid()+"\"\n";

                outputStream.write(pom.getBytes(Charset.forName("UTF-8")));
            }

            outputStream.close();
        }
        catch(Exception e) {
            try { if (outputStream != null) outputStream.close(); } catch (IOException x) { }
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.str_nelzeulozitsoubor)+" " +exportFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            return;
        }

        //Done
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.str_exportuspesneprovedencesta)+" " +exportFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }



    //Delete kontakt
    public long delKontakt(long id) {
        // Deletes by _id; invoices that picked this contact keep their copied fields and its id in
        // kid. Returns 1 whether or not a row matched.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " +TBL_KONTAKT+" WHERE _id=" + id;
        db.execSQL(query);
        return 1;
    }
    //*************************************************************************
    //Add ucet
    public long addUcet(ObjUcet ucet) {
        // Returns the new row id, or -1 if the insert fails, as addFaktura, addFormaUhrady,
        // addMernaJednotka and addMena also do; addKontakt, addProdukt, addPolozka and addDPH
        // return a constant 1 instead.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues(2);
        values.put(KEY_UCET_NAZEV, ucet.getNazev());
        values.put(KEY_UCET_CISLOUCTU, ucet.getCisloUctu());
        values.put(KEY_UCET_IBAN, ucet.getIban());
        values.put(KEY_UCET_SWIFT, ucet.getSwift());

        //Insert new values as last
        return db.insert(TBL_UCET, null, values);
    }


    //Get ucet
    public ObjUcet getUcet(long id) {
        //Open connection to database
        String query = "SELECT  * FROM " + TBL_UCET + " WHERE _id="+id;
        // An id matching no row yields an unfilled ObjUcet; getSysUcet and both renderers call
        // this with ids read from other rows.
        SQLiteDatabase db = this.getReadableDatabase();
        //Cursor to the selected ucet
        Cursor cursor = db.rawQuery(query, null);
        //Create empty ucet
        ObjUcet ucet = new ObjUcet();
        //Fill ucet with data
        if (cursor.moveToFirst())
        {
            ucet.setId(cursor.getLong(0));
            ucet.setNazev(cursor.getString(1));
            ucet.setCisloUctu(cursor.getString(2));
            ucet.setIban(cursor.getString(3));
            ucet.setSwift(cursor.getString(4));
        }
        cursor.close();
        return ucet;
    }

    //Akt ucet
    public long aktUcet(ObjUcet ucet) {
        // Updates the row named by ucet.getId(). The settings row and invoices refer to accounts
        // only by id, so what they show follows the edit.
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(ucet.getId()) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_UCET_NAZEV, ucet.getNazev());
        values.put(KEY_UCET_CISLOUCTU, ucet.getCisloUctu());
        values.put(KEY_UCET_IBAN, ucet.getIban());
        values.put(KEY_UCET_SWIFT, ucet.getSwift());

        //Update data
        db.update(TBL_UCET, values,					// table/values
                KEY_UCET_ID+"=?", args);		// selections/args
        return 1;
    }

    /**
     * Returns 1 when no invoice's ucet column equals id, so the account may go; otherwise it shows
     * a toast and returns 0. E.g. an account used by three invoices gives celkem 3 and a result of
     * 0.
     */
    public int uctDelDependency(long id) {
        int passed = 0;
        //01 Zjistit zdali dany ucet neni pouzit v zadne fakture
        SQLiteDatabase db = this.getWritableDatabase();
        // The column name ucet is written literally here rather than through KEY_FAKTURA_UCET, so
        // renaming that constant does not change this query.
        String query = "SELECT  COUNT(*) FROM " + DatabaseEngine.TBL_FAKTURA + " WHERE ucet="+id;
        Cursor cursor = db.rawQuery(query, null);
        // COUNT(*) always yields exactly one row, so index 0 is present even when no invoice
        // matches.
        cursor.moveToFirst();
        int celkem = cursor.getInt(0);
        if(celkem != 0) {
            cursor.close();
            Toast.makeText(context, context.getString(R.string.str_ucetpouzfakturou), Toast.LENGTH_SHORT).show();
        }
        else {
            passed = 1;
            cursor.close();
        }

        return passed;
    }

    //Delete Ucet
    public long delUcet(long id) {
        //01 Check if id is not default one
        if(getSysUcet().getId() == id) {
            // The default account is checked first, so trying to delete it shows this toast and
            // skips the dependency query; the method still returns 1 on every path.
            Toast.makeText(context, context.getString(R.string.str_nelzesmazatvychozi), Toast.LENGTH_SHORT).show();
        } else {
            //02 Check if there is some dependency
            if (uctDelDependency(id) != 0) {
                // Reached only when uctDelDependency found no invoice using the account; on every
                // other path nothing is deleted.
                SQLiteDatabase db = this.getWritableDatabase();
                String query = "DELETE FROM " + TBL_UCET + " WHERE _id=" + id;
                db.execSQL(query);
            }
        }
        return 1;
    }

    //Get def ucet
    public int getDefUcet() {
        // Unlike getSysUcet, this reads the first row of tblSystem without an _id filter and
        // returns column 12, ucet, as an int id.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " +TBL_SYSTEM;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int x = cursor.getInt(12);
        cursor.close();
        return x;
    }
    //************************************************************************

    ////Table produkt function
    //Add produkt value
    public long addProdukt(ObjProdukt produkt) {
        //Open connection to database
        SQLiteDatabase db = this.getWritableDatabase();
        //Values
        ContentValues values = new ContentValues(2);
        // Maps each ObjProdukt field to its column; cena goes in as REAL and dph as the whole
        // percentage spocitejPolozku later applies.
        values.put(KEY_PRODUKT_KOD,produkt.getKod());
        values.put(KEY_PRODUKT_CARKOD,produkt.getCarkod());
        values.put(KEY_PRODUKT_NAZEV,produkt.getNazev());
        values.put(KEY_PRODUKT_CENA,produkt.getCena());
        values.put(KEY_PRODUKT_MJ,produkt.getMj());
        values.put(KEY_PRODUKT_DPH,produkt.getDph());
        values.put(KEY_PRODUKT_POZN,produkt.getPozn());
        values.put(KEY_PRODUKT_EXTID,produkt.getExtID());
        //Insert new values as last
        db.insert(TBL_PRODUKT, null, values);
        // The insert result is dropped; callers always get 1.
        return 1;
    }

    //Update produkt value
    public long aktProdukt(ObjProdukt produkt)  {
        // Overwrites all columns of the row with produkt.getId(); items already built from the
        // product keep the values copied into them.
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(produkt.getId()) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_PRODUKT_KOD,produkt.getKod());
        values.put(KEY_PRODUKT_CARKOD,produkt.getCarkod());
        values.put(KEY_PRODUKT_NAZEV,produkt.getNazev());
        values.put(KEY_PRODUKT_CENA,produkt.getCena());
        values.put(KEY_PRODUKT_MJ,produkt.getMj());
        values.put(KEY_PRODUKT_DPH,produkt.getDph());
        values.put(KEY_PRODUKT_POZN,produkt.getPozn());
        values.put(KEY_PRODUKT_EXTID,produkt.getExtID());

        //Update data
        db.update(TBL_PRODUKT, values,					// table/values
                KEY_PRODUKT_ID+"=?", args);						// selections/args

        return 1;
    }

    /**
     * Returns an unfilled ObjProdukt when id matches no row; produkt2polozka copies from it either
     * way.
     */
    public ObjProdukt getProdukt(long id) {
        //Open connection do database
        String query = "SELECT  * FROM "+TBL_PRODUKT+" WHERE _id="+id;
        SQLiteDatabase db = this.getReadableDatabase();
        //Cursor to selected produkt
        Cursor cursor = db.rawQuery(query, null);
        //Create empty produkt
        ObjProdukt produkt = new ObjProdukt();
        //Fill produkt with data
        if(cursor.moveToFirst()) {
            produkt.setId(cursor.getLong(0));
            produkt.setKod(cursor.getString(1));
            produkt.setCarkod(cursor.getString(2));
            produkt.setNazev(cursor.getString(3));
            produkt.setCena(cursor.getDouble(4));
            produkt.setMj(cursor.getString(5));
            produkt.setDph(cursor.getInt(6));
            produkt.setPozn(cursor.getString(7));
            produkt.setExtID(cursor.getInt(8));
        }
        cursor.close();
        return produkt;
    }

    /**
     * Adds the products in list order through addProdukt; always returns 1, and an empty list adds
     * nothing.
     */
    public long addProdukty(List<ObjProdukt> produkty)  {
        for(ObjProdukt x : produkty)  {
            addProdukt(x);
        }
        return 1;
    }

    //Delete produkt value
    public long delProdukt(long id) {
        // Items built from this product keep their copies and the product's id in extid; nothing
        // here touches tblPolozka.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " +TBL_PRODUKT+" WHERE _id=" + id;
        db.execSQL(query);
        return 1;
    }

    /**
     * Brings an invoice's stored totals in line with its items: three separate queries sum the
     * item columns, then setFakturaCelkem writes them and recomputes the foreign-currency total.
     * addPolozka, addPolozkaPick, addPolozkaBarcode and aktPolozka do not call this, so whoever
     * changes items must call it afterwards; delPolozka and aktFakturaCiziMena already do.
     */
    public void vypoctiFakturu(long idf) {
        Double celkem_val_fak;
        Double celkembez_val_fak;
        Double celkemdph_val_fak;

        //Secist polozky faktury
        celkem_val_fak = getFakturaCelkem(idf);
        // Each sum starts at 0.0, so an invoice without items gets three zero totals.
        celkembez_val_fak = getFakturaCelkembez(idf);
        celkemdph_val_fak = getFakturaCelkemDPH(idf);

        //Ulozit do faktury celkem
        setFakturaCelkem(idf, celkem_val_fak, celkembez_val_fak, celkemdph_val_fak);
    }

    //Table Faktura function
    //Add faktura value
    public long addFaktura(ObjFaktura faktura) {
        //Check max id of rada
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows in the same series are read, highest cislo first, and the first row's cislo
        // plus 1 is the next number. E.g. a series holding 5 and 7 gives 8; if 7 is deleted, the
        // next one is 6 again.
        String query = "Select * FROM "+TBL_FAKTURA+" WHERE rada=? ORDER BY "+KEY_FAKTURA_CISLO+" DESC";
        // A series with no invoices yet starts at 1.
        int cislo = 1;

        // The series is passed as a bound argument rather than concatenated into the SQL.
        Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(faktura.getRada()) });
        //Get last item in order
        if (cursor.moveToFirst()) {
            // Index 2 is cislo in TBLFAKTURA_CREATE.
            cislo = cursor.getInt(2)+1;
        }
        cursor.close();

        ContentValues values =new ContentValues(2);
        values.put(KEY_FAKTURA_RADA,faktura.getRada());
        // The number computed above replaces whatever faktura.getCislo() holds; aktFaktura, by
        // contrast, writes the object's number as given.
        values.put(KEY_FAKTURA_CISLO,cislo);
        values.put(KEY_FAKTURA_DATUM,faktura.getDatum());
        values.put(KEY_FAKTURA_DATUMPLNENI,faktura.getPlneni());
        values.put(KEY_FAKTURA_DATUMSPLATNOST,faktura.getSplatnost());
        values.put(KEY_FAKTURA_VARSYM,faktura.getVarsymbol());
        values.put(KEY_FAKTURA_SPECSYM,faktura.getSpecsymbol());
        values.put(KEY_FAKTURA_TEXT,faktura.getText());
        values.put(KEY_FAKTURA_CELKEM,faktura.getCelkem());
        values.put(KEY_FAKTURA_CELKEMDPH,faktura.getCelkemdph());
        values.put(KEY_FAKTURA_CELKEMBEZ,faktura.getCelkembez());
        values.put(KEY_FAKTURA_ISCIZIMENA,faktura.getIscizimena());
        values.put(KEY_FAKTURA_KURZ,faktura.getKurz());
        values.put(KEY_FAKTURA_CIZICELKEM,faktura.getCizicelkem());
        values.put(KEY_FAKTURA_CIZIMENA,faktura.getCizimena());
        values.put(KEY_FAKTURA_CIZIPREPOCET,faktura.getCiziprepocet());
        values.put(KEY_FAKTURA_KID,faktura.getKid());
        // The customer name column gets the localized str_neznamy text instead of the object's
        // knazev; addKontaktPick overwrites it once a contact is picked.
        values.put(KEY_FAKTURA_KNAZEV,context.getString(R.string.str_neznamy));
        values.put(KEY_FAKTURA_KJMENO,faktura.getKjmeno());
        values.put(KEY_FAKTURA_KMAIL,faktura.getKemail());
        values.put(KEY_FAKTURA_KIC,faktura.getKic());
        values.put(KEY_FAKTURA_KDIC,faktura.getKdic());
        values.put(KEY_FAKTURA_KADRULICE,faktura.getKulice());
        values.put(KEY_FAKTURA_KADRMESTO,faktura.getKmesto());
        values.put(KEY_FAKTURA_KADRPSC,faktura.getKpsc());
        values.put(KEY_FAKTURA_KADRSTATE,faktura.getKstate());
        values.put(KEY_FAKTURA_KDODACI,faktura.getKdodaci());
        values.put(KEY_FAKTURA_KDODNAME,faktura.getKdodName());
        values.put(KEY_FAKTURA_KDODULICE,faktura.getKdodUlice());
        values.put(KEY_FAKTURA_KDODMESTO,faktura.getKdodMesto());
        values.put(KEY_FAKTURA_KDODPSC,faktura.getKdodPsc());
        values.put(KEY_FAKTURA_KDODSTATE,faktura.getKdodState());
        values.put(KEY_FAKTURA_KTELEFON,faktura.getKtelefon());
        values.put(KEY_FAKTURA_KMOBIL,faktura.getKmobil());
        values.put(KEY_FAKTURA_FORMA,faktura.getForma());
        values.put(KEY_FAKTURA_UCET,faktura.getUcet());
        values.put(KEY_FAKTURA_KONSTSYM,faktura.getKonst());
        values.put(KEY_FAKTURA_IDOBJ,faktura.getIdobj());
        values.put(KEY_FAKTURA_CISLOOBJ,faktura.getCislobj());
        values.put(KEY_FAKTURA_EXPORTOVANO,faktura.getExportovano());
        values.put(KEY_FAKTURA_PLACENO,faktura.getPlaceno());
        values.put(KEY_FAKTURA_POZN,faktura.getPozn());
        values.put(KEY_FAKTURA_PODPIS,faktura.getPodpis());

        //Insert new values as last

        long x = db.insert(TBL_FAKTURA, null, values);

        // Returns the new row id, or -1 if the insert fails; this id is the value item rows must
        // carry in reff and the one addKontaktPick expects as idf.
        return x;
    }

    //Update faktura value
    public long aktFaktura(ObjFaktura faktura)  {
        // Writes every column except _id from the object, including cislo as given and the
        // customer copies, so a call made after addKontaktPick must carry the picked contact's
        // fields or they are overwritten.
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(faktura.getId()) };

        //Fill content values
        ContentValues values = new ContentValues(2);

        values.put(KEY_FAKTURA_RADA,faktura.getRada());
        values.put(KEY_FAKTURA_CISLO,faktura.getCislo());
        values.put(KEY_FAKTURA_DATUM,faktura.getDatum());
        values.put(KEY_FAKTURA_DATUMPLNENI,faktura.getPlneni());
        values.put(KEY_FAKTURA_DATUMSPLATNOST,faktura.getSplatnost());
        values.put(KEY_FAKTURA_VARSYM,faktura.getVarsymbol());
        values.put(KEY_FAKTURA_SPECSYM,faktura.getSpecsymbol());
        values.put(KEY_FAKTURA_TEXT,faktura.getText());
        values.put(KEY_FAKTURA_CELKEM,faktura.getCelkem());
        values.put(KEY_FAKTURA_CELKEMDPH,faktura.getCelkemdph());
        values.put(KEY_FAKTURA_CELKEMBEZ,faktura.getCelkembez());
        values.put(KEY_FAKTURA_ISCIZIMENA,faktura.getIscizimena());
        values.put(KEY_FAKTURA_KURZ,faktura.getKurz());
        values.put(KEY_FAKTURA_CIZICELKEM,faktura.getCizicelkem());
        values.put(KEY_FAKTURA_CIZIMENA,faktura.getCizimena());
        values.put(KEY_FAKTURA_CIZIPREPOCET,faktura.getCiziprepocet());
        values.put(KEY_FAKTURA_KID,faktura.getKid());
        values.put(KEY_FAKTURA_KNAZEV,faktura.getKnazev());
        values.put(KEY_FAKTURA_KJMENO,faktura.getKjmeno());
        values.put(KEY_FAKTURA_KMAIL,faktura.getKemail());
        values.put(KEY_FAKTURA_KIC,faktura.getKic());
        values.put(KEY_FAKTURA_KDIC,faktura.getKdic());
        values.put(KEY_FAKTURA_KADRULICE,faktura.getKulice());
        values.put(KEY_FAKTURA_KADRMESTO,faktura.getKmesto());
        values.put(KEY_FAKTURA_KADRPSC,faktura.getKpsc());
        values.put(KEY_FAKTURA_KADRSTATE,faktura.getKstate());
        values.put(KEY_FAKTURA_KDODACI,faktura.getKdodaci());
        values.put(KEY_FAKTURA_KDODNAME,faktura.getKdodName());
        values.put(KEY_FAKTURA_KDODULICE,faktura.getKdodUlice());
        values.put(KEY_FAKTURA_KDODMESTO,faktura.getKdodMesto());
        values.put(KEY_FAKTURA_KDODPSC,faktura.getKdodPsc());
        values.put(KEY_FAKTURA_KDODSTATE,faktura.getKdodState());
        values.put(KEY_FAKTURA_KTELEFON,faktura.getKtelefon());
        values.put(KEY_FAKTURA_KMOBIL,faktura.getKmobil());
        values.put(KEY_FAKTURA_FORMA,faktura.getForma());
        values.put(KEY_FAKTURA_UCET,faktura.getUcet());
        values.put(KEY_FAKTURA_KONSTSYM,faktura.getKonst());
        values.put(KEY_FAKTURA_IDOBJ,faktura.getIdobj());
        values.put(KEY_FAKTURA_CISLOOBJ,faktura.getCislobj());
        values.put(KEY_FAKTURA_EXPORTOVANO,faktura.getExportovano());
        values.put(KEY_FAKTURA_PLACENO,faktura.getPlaceno());
        values.put(KEY_FAKTURA_POZN,faktura.getPozn());
        values.put(KEY_FAKTURA_PODPIS,faktura.getPodpis());
        //Update data
        db.update(TBL_FAKTURA, values,					// table/values
                KEY_FAKTURA_ID+"=?", args);						// selections/args

        return 1;
    }


    /**
     * Returns an unfilled ObjFaktura when id matches no row; the renderers call length() on its
     * strings, so they expect an invoice that exists.
     */
    public ObjFaktura getFaktura(long id) {
        //Open connection to database
        String query = "SELECT  * FROM " + TBL_FAKTURA + " WHERE _id=" + id;
        ObjFaktura faktura = new ObjFaktura();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        //Create empty faktura and fill with data
        if (cursor.moveToFirst())   {
            //Fill faktura
            faktura.setId(cursor.getLong(0));
            // Indices follow TBLFAKTURA_CREATE, which lists text (8) before the totals (9 to 11)
            // and kurz (13) before cizicelkem (14), unlike the order of the KEY_ constants.
            faktura.setRada(cursor.getString(1));
            faktura.setCislo(cursor.getInt(2));
            faktura.setDatum(cursor.getString(3));
            faktura.setPlneni(cursor.getString(4));
            faktura.setSplatnost(cursor.getString(5));
            faktura.setVarsymbol(cursor.getString(6));
            faktura.setSpecsymbol(cursor.getString(7));
            faktura.setText(cursor.getString(8));
            faktura.setCelkem(cursor.getDouble(9));
            faktura.setCelkemdph(cursor.getDouble(10));
            faktura.setCelkembez(cursor.getDouble(11));
            faktura.setIscizimena(cursor.getInt(12));
            faktura.setKurz(cursor.getDouble(13));
            faktura.setCizicelkem(cursor.getDouble(14));
            faktura.setCizimena(cursor.getInt(15));
            faktura.setCiziprepocet(cursor.getInt(16));
            faktura.setKid(cursor.getInt(17));
            faktura.setKnazev(cursor.getString(18));
            faktura.setKjmeno(cursor.getString(19));
            faktura.setKemail(cursor.getString(20));
            faktura.setKic(cursor.getString(21));
            faktura.setKdic(cursor.getString(22));
            faktura.setKulice(cursor.getString(23));
            faktura.setKmesto(cursor.getString(24));
            faktura.setKpsc(cursor.getString(25));
            faktura.setKstate(cursor.getString(26));
            faktura.setKdodaci(cursor.getInt(27));
            faktura.setKdodName(cursor.getString(28));
            faktura.setKdodUlice(cursor.getString(29));
            faktura.setKdodMesto(cursor.getString(30));
            faktura.setKdodPsc(cursor.getString(31));
            faktura.setKdodState(cursor.getString(32));
            faktura.setKtelefon(cursor.getString(33));
            faktura.setKmobil(cursor.getString(34));
            faktura.setForma(cursor.getString(35));
            faktura.setUcet(cursor.getInt(36));
            faktura.setKonst(cursor.getString(37));
            faktura.setIdobj(cursor.getInt(38));
            faktura.setCislobj(cursor.getString(39));
            faktura.setExportovano(cursor.getInt(40));
            faktura.setPlaceno(cursor.getInt(41));
            faktura.setPozn(cursor.getString(42));
            faktura.setPodpis(cursor.getString(43));
        }
        cursor.close();
        return faktura;
    }

    /*Helper functions*/
    /*PREPOCET MENY*/
    public int aktFakturaCiziMena(long idf, long idm, Double kurz, Boolean checked) {
        // Sets an invoice's foreign-currency fields and recomputes its totals. checked must not be
        // null, since the if unboxes it and a null Boolean throws NullPointerException.
        int x;
        String[] args = { String.valueOf(idf) };
        if(checked) { x = 1; } else { x = 0;}

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_FAKTURA_ISCIZIMENA, x);
        // ciziprepocet takes the currency row's mnozstvi, while kurz is the caller's value rather
        // than the row's kurz. An idm matching no currency gives an unfilled ObjMena, and whatever
        // its mnozstvi holds is stored.
        ObjMena mena = getMena(idm);
        values.put(KEY_FAKTURA_CIZIPREPOCET, mena.getMnozstvi());
        values.put(KEY_FAKTURA_KURZ, kurz);
        // cizimena and kurz are stored even when checked is false; setFakturaCelkem then writes
        // cizicelkem as 0.0 and the renderers print the home-currency summary.
        values.put(KEY_FAKTURA_CIZIMENA, idm);

        //Update data
        SQLiteDatabase db = this.getWritableDatabase();
        // The update must land before vypoctiFakturu, which re-reads the invoice to compute
        // cizicelkem from the new kurz and ciziprepocet.
        db.update(TBL_FAKTURA, values, KEY_FAKTURA_ID+"=?", args);		// selections/args

        //Aktualizuj
        vypoctiFakturu(idf);

        return 1;
    }

    /**
     * Sums column 9, the item celkem, over every item whose reff equals id. E.g. items of 121.0
     * and 60.5 give 181.5; an invoice without items gives 0.0.
     */
    public Double getFakturaCelkem(long id) { //Spocte celkem faktury
        //Open connection to database
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM " + TBL_POLOZKA + " WHERE reff=" + id;
        Double celkem = 0.0;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                celkem = celkem + cursor.getDouble(9);
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        return celkem;
    }

    //Pocita s dph
    public Double getFakturaCelkemDPH(long id) {
        //Open connection to database
        SQLiteDatabase db = this.getReadableDatabase();
        // Same scan as getFakturaCelkem, summing column 11, the tax part of each item.
        String query = "SELECT  * FROM " + TBL_POLOZKA + " WHERE reff=" + id;
        Double celkem = 0.0;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                celkem = celkem + cursor.getDouble(11);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return celkem;
    }

    //pocita bez dph
    public Double getFakturaCelkembez(long id) {
        //Open connection to database
        SQLiteDatabase db = this.getReadableDatabase();
        // Same scan, summing column 10, each item's amount before tax.
        String query = "SELECT  * FROM " + TBL_POLOZKA + " WHERE reff=" + id;
        Double celkem = 0.0;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                celkem = celkem + cursor.getDouble(10);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return celkem;
    }


    /**
     * True when at least one invoice has iscizimena 1; setSysMena uses it to refuse a change of
     * home currency.
     */
    public boolean isCiziAllFak() { //true pokud je nektera faktura v cizi mene
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM "+TBL_FAKTURA+" WHERE iscizimena=1";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int celkem = cursor.getInt(0);
        cursor.close();
        if(celkem != 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Writes the three totals, then reads the whole invoice back so the foreign total uses the
     * kurz and ciziprepocet stored with it. The first update has to come before getFaktura, or the
     * read would see the previous celkem.
     */
    public void setFakturaCelkem(long id, Double celkem, Double celkembez, Double celkemdph) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(id) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_FAKTURA_CELKEM, celkem);
        values.put(KEY_FAKTURA_CELKEMBEZ, celkembez);
        values.put(KEY_FAKTURA_CELKEMDPH, celkemdph);

        //Update data
        db.update(TBL_FAKTURA, values, KEY_FAKTURA_ID+"=?", args);

        //05 Spocitat celkem v cizi mene
        Double x,y;
        ObjFaktura fak = getFaktura(id);
        values = new ContentValues(2);
        if(fak.getIscizimena() != 0) {
            x = fak.getCelkem();
            // kurz divided by ciziprepocet gives y, and celkem divided by y is the foreign amount.
            // E.g. celkem 2500, kurz 25, ciziprepocet 1: y = 25 and x = 100; with ciziprepocet 100
            // instead, y = 0.25 and x = 10000.
            y = fak.getKurz() / fak.getCiziprepocet();
            x = x / y;
            values.put(KEY_FAKTURA_CIZICELKEM, x);
        }
        else {
            // With the foreign option off the foreign total is reset to 0.0, so unchecking it
            // clears an earlier value.
            values.put(KEY_FAKTURA_CIZICELKEM, 0.0);
        }
        db.update(TBL_FAKTURA, values, KEY_FAKTURA_ID+"=?", args);
    }

    /**
     * Stores paid as 1 and unpaid as 0 in placeno; the row is chosen by _id and no total is
     * touched.
     */
    public void setFakturaZaplaceno(long id, boolean paid) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(id) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        if(paid) {
            values.put(KEY_FAKTURA_PLACENO, 1);
        }
        else {
            values.put(KEY_FAKTURA_PLACENO, 0);
        }
        db.update(TBL_FAKTURA, values, KEY_FAKTURA_ID+"=?", args);
    }

    /**
     * Renders the PDF first, then attaches the fixed file it writes. If it was not written or
     * cannot be read, no chooser opens and a toast names the file.
     */
    public void mailFaktura(long idf) { //Odesle fakturu mailem
        // Only the series, number and customer email of the invoice are used here; everything
        // printed in the attachment comes from drawFakturaPDFpages.
        ObjFaktura faktura = getFaktura(idf);
        boolean zapsano = drawFakturaPDFpages(idf);
        // The body is HTML with <br> line breaks; Html.fromHtml below turns it into styled text
        // for EXTRA_TEXT.
        String text = context.getString(R.string.str_emailpart1)+",<br><br>"
                +context.getString(R.string.str_emailpart2)+" "+faktura.getRada() +String.format("%06d",faktura.getCislo()) + ".<br><br>"
                +context.getString(R.string.str_emailpart3);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        // EXTRA_EMAIL takes an array, here holding the customer email copied into the invoice; an
        // empty email still gives a one-element array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{faktura.getKemail()});
        // Subject and body show the series followed by the number padded to six digits with %06d,
        // e.g. series INV and number 42 give INV000042.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.str_faktura)+"_"+faktura.getRada() +String.format("%06d",faktura.getCislo()));
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        // The path has a doubled separator, which java.io.File normalizes, so this names the same
        // file drawFakturaPDFpages writes: the localized invoice word plus .pdf inside the
        // Invoicer folder.
        File pdfFile = new File(Environment.getExternalStorageDirectory()+"/Invoicer/"+File.separator+context.getString(R.string.str_faktura)+".pdf");
        // All three must hold: rendering reported a write, and the file exists and is readable;
        // otherwise the toast shows the path and no chooser opens.
        if (zapsano && pdfFile.exists() && pdfFile.canRead()) {
            Uri uri = Uri.fromFile(pdfFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(intent, "Send email..."));
        }
        else {
            Toast.makeText(context, context.getString(R.string.str_nelzeulozitsoubor)+" " +pdfFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when the state is MEDIA_MOUNTED; a read-only mount or removed media gives false,
     * and drawFakturaPDFpages then writes nothing.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state))     {
            return true;
        }
        else    {
            return false;
        }
    }

    //Table Polozka function
    public long addPolozka(ObjFakPolozka polozka) { //Add Faktura position
        //Open connection to database
        SQLiteDatabase db = this.getWritableDatabase();
        // Stores the totals the object already carries and computes nothing, so they must be set
        // beforehand, as produkt2polozka does through spocitejPolozku. The invoice's own totals
        // are not updated here.
        ContentValues values =new ContentValues(2);
        values.put(KEY_POLOZKA_KOD, polozka.getKod());
        values.put(KEY_POLOZKA_CARKOD, polozka.getCarkod());
        values.put(KEY_POLOZKA_NAZEV, polozka.getNazev());
        values.put(KEY_POLOZKA_CENA, polozka.getCena());
        values.put(KEY_POLOZKA_MNOZSTVI, polozka.getMnozstvi());
        values.put(KEY_POLOZKA_MJ, polozka.getMj());
        values.put(KEY_POLOZKA_SLEVA, polozka.getSleva());
        values.put(KEY_POLOZKA_DPH, polozka.getDph());
        values.put(KEY_POLOZKA_CELKEM, polozka.getCelkem());
        values.put(KEY_POLOZKA_CELKEMBEZ, polozka.getCelkembez());
        values.put(KEY_POLOZKA_CELKEMDPH, polozka.getCelkemdph());
        values.put(KEY_POLOZKA_POZN, polozka.getPozn());
        values.put(KEY_POLOZKA_EXTID, polozka.getExtId());
        values.put(KEY_POLOZKA_SDANI, polozka.getSdani());
        // reff ties the item to its invoice; getAllPolozka and the three sums find items only
        // through it.
        values.put(KEY_POLOZKA_REFF, polozka.getReff());
        db.insert(TBL_POLOZKA, null, values);

        // The insert result is dropped and 1 is returned.
        return 1;
    }

    /**
     * Builds the item from product idp with the given quantity and whole-percent discount and
     * inserts it; the invoice totals change only when vypoctiFakturu is called afterwards.
     */
    public long addPolozkaPick(long idp, long idf, Double mnozstvi, int sleva) {
        ObjFakPolozka polozka = produkt2polozka(idp, idf, mnozstvi, sleva);
        //Insert item
        addPolozka(polozka);
        return 1;
    }

    /**
     * Adds one unit of the product with the given barcode, without discount, or shows a toast when
     * none matches; the result is 1 either way.
     */
    public long addPolozkaBarcode(String barcode, long idf) {
        ObjFakPolozka polozka;
        long idp;

        //01 - Check if there is item with such barcode
        idp = produktIdZBarCode(barcode);
        // 0 means no match: addProdukt never sets _id and AUTOINCREMENT starts at 1, so no product
        // row has id 0.
        if(idp != 0) {
            //02 - Fill the values
            polozka = produkt2polozka(idp, idf, 1.0, 0);

            //03 - Insert item
            addPolozka(polozka);
        }
        else {
            Toast.makeText(context, context.getString(R.string.str_polozkanenalezena), Toast.LENGTH_SHORT).show();
        }
        return 1;
    }

    /**
     * Returns the _id of the first product whose carkod equals barcode, or 0 if none. Without
     * ORDER BY, which of several products sharing a barcode comes first is left to SQLite.
     */
    public long produktIdZBarCode(String barcode) {
        String query = "SELECT  * FROM " + TBL_PRODUKT + " WHERE "+KEY_PRODUKT_CARKOD+"=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(barcode) });
        long x = 0;
        if(cursor.moveToFirst()) {
            x = cursor.getLong(0);
        }
        cursor.close();
        return x;
    }

    /**
     * Items come back in _id order, the order they were added; the renderers and countFakturaPages
     * lay them out in this order.
     */
    public List<ObjFakPolozka> getAllPolozka(long idf) { //Get all items of polozka in specified faktura
        //Open connection to database
        String query = "SELECT * FROM "+TBL_POLOZKA+" WHERE "+ KEY_POLOZKA_REFF+"="+idf+" ORDER BY "+KEY_POLOZKA_ID;
        SQLiteDatabase db = this.getReadableDatabase();
        List<ObjFakPolozka> listPolozek = new ArrayList<ObjFakPolozka>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ObjFakPolozka polozka = new ObjFakPolozka();
                polozka.setId(cursor.getLong(0));
                polozka.setKod(cursor.getString(1));
                polozka.setCarkod(cursor.getString(2));
                polozka.setNazev(cursor.getString(3));
                polozka.setCena(cursor.getDouble(4));
                polozka.setMnozstvi(cursor.getDouble(5));
                polozka.setMj(cursor.getString(6));
                polozka.setSleva(cursor.getInt(7));
                polozka.setDph(cursor.getInt(8));
                polozka.setCelkem(cursor.getDouble(9));
                polozka.setCelkembez(cursor.getDouble(10));
                polozka.setCelkemdph(cursor.getDouble(11));
                polozka.setPozn(cursor.getString(12));
                polozka.setExtId(cursor.getLong(13));
                polozka.setSdani(cursor.getInt(14));
                polozka.setReff(cursor.getInt(15));
                listPolozek.add(polozka);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return listPolozek;
    }

    /**
     * Builds an unsaved item from product idp: code, barcode, name, price, unit, tax and note are
     * copied, extid holds the product id, reff the invoice id and sdani the current setting.
     * spocitejPolozku then fills the three totals.
     */
    public ObjFakPolozka produkt2polozka(long idp, long idf, Double mnozstvi, int sleva) {
        //Get product and fill new polozka
        ObjProdukt produkt;
        produkt = getProdukt(idp);

        //Fill polozka with product data
        ObjFakPolozka polozka = new ObjFakPolozka();
        polozka.setCarkod(produkt.getCarkod());
        polozka.setCena(produkt.getCena());
        polozka.setDph(produkt.getDph());
        polozka.setKod(produkt.getKod());
        polozka.setMj(produkt.getMj());
        polozka.setMnozstvi(mnozstvi);
        polozka.setNazev(produkt.getNazev());
        polozka.setPozn(produkt.getPozn());
        // extid records the source product's id; price and the other fields are copies, so later
        // product edits do not reach the item.
        polozka.setExtId(produkt.getId());
        polozka.setReff(idf);
        // The tax mode is read once per item from the settings row, so each item keeps the mode in
        // force when it was built.
        polozka.setSdani(this.getSysSdani());

        // The discount is set before the computation below, which reads it.
        polozka.setSleva(sleva);

        //Calculate
        polozka = spocitejPolozku(polozka);

        return polozka;
    }

    /**
     * Computes the item's total, net and tax amounts from price, whole-percent discount, quantity
     * and whole-percent tax, writes them into the item and returns the same object. The discount
     * applies to the unit price before multiplying by quantity.
     */
    public ObjFakPolozka spocitejPolozku(ObjFakPolozka polozka) {
        Double celkem_val = 0.0;
        Double celkembez_val = 0.0;
        Double celkemdph_val = 0.0;
        Double dan_val = 0.0;
        Double sleva_val = 0.0;

        // Turns the discount percent into a fraction: 10 becomes 0.1. This conversion sits outside
        // the try blocks below, so their zero fallback does not cover it.
        sleva_val = Double.parseDouble(polozka.getSleva().toString())/100;

        // Nonzero sdani treats cena as including tax, and the tax is taken out of the gross
        // amount; zero treats cena as the net price and adds the tax on top.
        if(polozka.getSdani() != 0) {
            try {
                //Calculate celkem - including tax
                //Zjisti celkem
                celkem_val = polozka.getCena();
                //uprav o slevu kdyz je nastavena
                if(sleva_val != 0.0) {
                    celkem_val = celkem_val - (celkem_val * sleva_val);
                }
                // Quantity multiplies after the discount: cena 50 with sleva 20 and quantity 3
                // gives 50 - 10 = 40, then 120.
                celkem_val = celkem_val * polozka.getMnozstvi();

                //Spocti dph
                dan_val = Double.parseDouble(polozka.getDph().toString());
                // The tax share of a gross amount is rate/(100+rate). E.g. cena 121, no discount,
                // quantity 2, dph 21: celkem 242, tax 21/121 x 242 = 42, net 200.
                celkemdph_val = (dan_val/(100+dan_val)) * celkem_val;

                //Spocti celkembez
                celkembez_val = celkem_val - celkemdph_val;
            } catch (Exception e) {
                // Any exception inside the try, such as a null getter result being unboxed, leaves
                // all three totals at 0.0.
                celkem_val = celkembez_val = celkemdph_val = 0.0;
            }
        }
        else {
            try {
                //Calculate celkem - not including tax
                //Zjisti celkembez
                celkembez_val = polozka.getCena();
                //uprav o slevu kdyz je nastavena
                if(sleva_val != 0.0) {
                    celkembez_val = celkembez_val - (celkembez_val * sleva_val);
                }
                celkembez_val = celkembez_val * polozka.getMnozstvi();

                //Spocti dph
                dan_val = Double.parseDouble(polozka.getDph().toString());
                // Net-price example: cena 100, sleva 10, quantity 3, dph 21: net 90 x 3 = 270, tax
                // 270 x 0.21 = 56.7, total 326.7.
                celkemdph_val = celkembez_val * (dan_val/100);

                //Spocti celkem
                celkem_val = celkemdph_val + celkembez_val;
            } catch (Exception e) {
                // Same zero fallback as in the gross branch.
                celkem_val = celkembez_val = celkemdph_val = 0.0;
            }
        }

        // The argument itself is modified; callers get back the same object they passed in.
        polozka.setCelkem(celkem_val);
        polozka.setCelkembez(celkembez_val);
        polozka.setCelkemdph(celkemdph_val);

        return polozka;
    }

    /**
     * Same column mapping as getAllPolozka for one item by _id; an unknown id yields an unfilled
     * item.
     */
    public ObjFakPolozka getFakPolozka(long id) {  //Get specific faktura polozka
        //Open connection to db
        String query = "SELECT  * FROM " + TBL_POLOZKA + " WHERE _id="+id;
        SQLiteDatabase db = this.getReadableDatabase();
        //Cursor
        Cursor cursor = db.rawQuery(query, null);
        //Create empty Polozka
        ObjFakPolozka polozka = new ObjFakPolozka();
        //Fill data
        if (cursor.moveToFirst()) {
            polozka.setId(cursor.getLong(0));
            polozka.setKod(cursor.getString(1));
            polozka.setCarkod(cursor.getString(2));
            polozka.setNazev(cursor.getString(3));
            polozka.setCena(cursor.getDouble(4));
            polozka.setMnozstvi(cursor.getDouble(5));
            polozka.setMj(cursor.getString(6));
            polozka.setSleva(cursor.getInt(7));
            polozka.setDph(cursor.getInt(8));
            polozka.setCelkem(cursor.getDouble(9));
            polozka.setCelkembez(cursor.getDouble(10));
            polozka.setCelkemdph(cursor.getDouble(11));
            polozka.setPozn(cursor.getString(12));
            polozka.setExtId(cursor.getLong(13));
            polozka.setSdani(cursor.getInt(14));
            polozka.setReff(cursor.getLong(15));
        }
        cursor.close();
        return polozka;
    }


    /**
     * Overwrites every column of item polozka.getId() with the values as given; recomputing them
     * with spocitejPolozku and the invoice with vypoctiFakturu is left to the caller.
     */
    public long aktPolozka(ObjFakPolozka polozka)  {
        //Open connection do database
        SQLiteDatabase db = this.getWritableDatabase();
        //Where args
        String[] args = { String.valueOf(polozka.getId()) };
        //Fill data
        ContentValues values =new ContentValues(2);
        values.put(KEY_POLOZKA_KOD, polozka.getKod());
        values.put(KEY_POLOZKA_CARKOD, polozka.getCarkod());
        values.put(KEY_POLOZKA_NAZEV, polozka.getNazev());
        values.put(KEY_POLOZKA_CENA, polozka.getCena());
        values.put(KEY_POLOZKA_MNOZSTVI, polozka.getMnozstvi());
        values.put(KEY_POLOZKA_MJ, polozka.getMj());
        values.put(KEY_POLOZKA_SLEVA, polozka.getSleva());
        values.put(KEY_POLOZKA_DPH, polozka.getDph());
        values.put(KEY_POLOZKA_CELKEM, polozka.getCelkem());
        values.put(KEY_POLOZKA_CELKEMBEZ, polozka.getCelkembez());
        values.put(KEY_POLOZKA_CELKEMDPH, polozka.getCelkemdph());
        values.put(KEY_POLOZKA_POZN, polozka.getPozn());
        values.put(KEY_POLOZKA_EXTID, polozka.getExtId());
        values.put(KEY_POLOZKA_SDANI, polozka.getSdani());
        values.put(KEY_POLOZKA_REFF, polozka.getReff());

        //Update data
        db.update(TBL_POLOZKA, values,					// table/values
                KEY_POLOZKA_ID+"=?", args);						// selections/args

        return 1;
    }

    //delete item from database
    public long delPolozka(long idp, long idf) {
        // idf is the item's invoice; its totals are recomputed once the item is gone.
        SQLiteDatabase db = this.getWritableDatabase();
        // The row is deleted first, so the recomputation below sums only the remaining items.
        String query = "DELETE FROM " +TBL_POLOZKA+" WHERE _id=" + idp;
        db.execSQL(query);

        //Vypocti fakturu
        vypoctiFakturu(idf);

        return 1;
    }

    //***********************************

    //Table firma function
    public ObjFirma getFirma() { //Get main data
        //Open connection to db
        String query = "SELECT  * FROM " + TBL_FIRMA + " WHERE _id="+1;
        // Reads only row _id 1, the company row onCreate inserts; if it does not exist, an
        // unfilled ObjFirma comes back.
        SQLiteDatabase db = this.getReadableDatabase();
        //Cursor
        Cursor cursor = db.rawQuery(query, null);
        //Create new empty firma
        ObjFirma firma = new ObjFirma();

        //Fill firma with data
        if(cursor.moveToFirst()) {
            // Indices follow TBLFIRMA_CREATE, 0 for _id through 13 for ost2.
            firma.setId(cursor.getLong(0));
            firma.setNazev(cursor.getString(1));
            firma.setJmeno(cursor.getString(2));
            firma.setEmail(cursor.getString(3));
            firma.setIc(cursor.getString(4));
            firma.setDic(cursor.getString(5));
            firma.setUlice(cursor.getString(6));
            firma.setMesto(cursor.getString(7));
            firma.setPsc(cursor.getString(8));
            firma.setStat(cursor.getString(9));
            firma.setTelefon(cursor.getString(10));
            firma.setMobil(cursor.getString(11));
            firma.setOst1(cursor.getString(12));
            firma.setOst2(cursor.getString(13));
        }
        cursor.close();
        return firma;
    }


    /**
     * Always updates row _id 1; firma.getId() is never consulted.
     */
    public long aktFirma(ObjFirma firma)  {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(1) };

        //Fill content values
        ContentValues values =new ContentValues(2);
        values.put(KEY_FIRMA_NAZEV,firma.getNazev());
        values.put(KEY_FIRMA_JMENO,firma.getJmeno());
        values.put(KEY_FIRMA_MAIL,firma.getEmail());
        values.put(KEY_FIRMA_IC,firma.getIc());
        values.put(KEY_FIRMA_DIC,firma.getDic());
        values.put(KEY_FIRMA_ADRULICE,firma.getUlice());
        values.put(KEY_FIRMA_ADRMESTO,firma.getMesto());
        values.put(KEY_FIRMA_ADRPSC,firma.getPsc());
        values.put(KEY_FIRMA_ADRSTAT,firma.getStat());
        values.put(KEY_FIRMA_TELEFON,firma.getTelefon());
        values.put(KEY_FIRMA_MOBIL,firma.getMobil());
        values.put(KEY_FIRMA_OST1,firma.getOst1());
        values.put(KEY_FIRMA_OST2,firma.getOst2());

        //Update data
        db.update(TBL_FIRMA, values,					// table/values
                KEY_FIRMA_ID+"=?", args);						// selections/args

        return 1;
    }

    ////SYSTEM FUNCTIONS
    public ObjSystem getSystem() {
        // Reads row _id 1 into an ObjSystem, one field per index 0 to 12; if the row cannot be
        // read the object stays unfilled.
        ObjSystem sys = new ObjSystem();

        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        //Fill new sys with data
        if(cursor.moveToFirst()) {
            sys.setId(cursor.getInt(0));
            sys.setNastaveno(cursor.getInt(1));
            sys.setLimit(cursor.getInt(2));
            sys.setVarsym(cursor.getString(3));
            sys.setSpecsym(cursor.getString(4));
            sys.setKonstsym(cursor.getString(5));
            sys.setForma(cursor.getLong(6));
            sys.setMerna(cursor.getLong(7));
            sys.setRada(cursor.getString(8));
            sys.setMena(cursor.getInt(9));
            sys.setFakid(cursor.getLong(10));
            sys.setSdani(cursor.getInt(11));
            sys.setUcet(cursor.getLong(12));
        }
        cursor.close();

        return sys;
    }

    //SYS NASTAVENO
    public int getSysNastaveno() {
        // Returns the nastaveno column, or 1 when row _id 1 does not exist; a new file holds 0
        // there.
        int x = 1;
        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            x = cursor.getInt(1);
        }
        cursor.close();
        return x;
    }

    /**
     * The argument is written into nastaveno of row _id 1.
     */
    public void setSysNastaveno(int lim) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(1) };

        //Fill content values
        ContentValues values =new ContentValues(2);
        values.put(KEY_SYSTEM_NASTAVENO, lim);

        //Update data
        db.update(TBL_SYSTEM, values,					// table/values
                KEY_SYSTEM_ID+"=?", args);						// selections/args
    }

    /**
     * Returns limitFak, or 1 when row _id 1 does not exist.
     */
    public int getSystemLimit() {
        int x = 1;
        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            x = cursor.getInt(2);
        }
        cursor.close();
        return x;
    }

    /**
     * Returns the series text at index 8, or an empty string when the row does not exist.
     */
    public String getRada() {
        String x = "";
        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            x = cursor.getString(8);
        }
        cursor.close();
        return x;
    }

    public void setLimit(int lim) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(1) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_SYSTEM_LIMIT, lim);

        //Update data
        db.update(TBL_SYSTEM, values,					// table/values
                KEY_SYSTEM_ID+"=?", args);						// selections/args
    }

    /**
     * Resolves the home-currency id at index 9 to its currency row; with no settings row the id
     * stays 0 and getMena returns an unfilled ObjMena.
     */
    public ObjMena getSysMena() {
        int x = 0;
        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()) {
            x = cursor.getInt(9);
        }
        cursor.close();

        return getMena(x);
    }

    /**
     * Changes the home currency only while no invoice is in a foreign currency; otherwise nothing
     * is written and a toast says so.
     */
    public void setSysMena(long mena) {
        if(!isCiziAllFak()) {
            SQLiteDatabase db = this.getWritableDatabase();
            //WHERE _id=?
            String[] args = { String.valueOf(1) };

            //Fill content values
            ContentValues values = new ContentValues(2);
            values.put(KEY_SYSTEM_MENA,mena);

            //Update data
            db.update(TBL_SYSTEM, values,					// table/values
                    KEY_SYSTEM_ID+"=?", args);						// selections/args
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.str_nelzenastavitvychmenuCizimena), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns fakid at index 10 as an int, or 0 without a settings row.
     */
    public int getSysFakid() {
        int x = 0;
        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()) {
            x = cursor.getInt(10);
        }

        cursor.close();
        return x;
    }

    public void setSysFakid(long fakid) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(1) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_SYSTEM_FAKID,fakid);

        //Update data
        db.update(TBL_SYSTEM, values,					// table/values
                KEY_SYSTEM_ID+"=?", args);						// selections/args
    }

    /**
     * Returns sdani at index 11, or 0 without a settings row; produkt2polozka calls this once for
     * every item it builds.
     */
    public int getSysSdani() {
        int x = 0;
        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()) {
            x = cursor.getInt(11);
        }

        cursor.close();

        return x;
    }

    public void setSysSdani(long sdani) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(1) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_SYSTEM_SDANI,sdani);

        //Update data
        db.update(TBL_SYSTEM, values,					// table/values
                KEY_SYSTEM_ID+"=?", args);						// selections/args
    }



    /**
     * Resolves the default payment form id at index 6; delFormaUhrady compares against the id of
     * the row returned here.
     */
    public ObjFormaUhrady getSysForma() {
        int x = 0;
        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()) {
            x = cursor.getInt(6);
        }

        cursor.close();

        return this.getFormaUhrady(x);
    }

    public void setSysForma(long forma) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(1) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_SYSTEM_FORMA,forma);

        //Update data
        db.update(TBL_SYSTEM, values,					// table/values
                KEY_SYSTEM_ID+"=?", args);						// selections/args
    }

    /**
     * Resolves the default unit id at index 7; delMernaJednotka compares against the id of the row
     * returned here.
     */
    public ObjMernaJednotka getSysMerna() {
        long x = 0;
        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()) {
            x = cursor.getLong(7);
        }

        cursor.close();

        return this.getMernaJednotka(x);
    }

    public void setSysMerna(long merna) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(1) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_SYSTEM_MERNA,merna);

        //Update data
        db.update(TBL_SYSTEM, values,					// table/values
                KEY_SYSTEM_ID+"=?", args);						// selections/args
    }

    /**
     * Resolves the default account id at index 12 through getUcet; delUcet compares against it.
     */
    public ObjUcet getSysUcet() {
        long x = 0;
        String query = "SELECT  * FROM " + TBL_SYSTEM + " WHERE _id="+1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()) {
            x = cursor.getLong(12);
        }

        cursor.close();

        return this.getUcet(x);
    }

    public void setSysUcet(long ucet) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(1) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_SYSTEM_UCET,ucet);

        //Update data
        db.update(TBL_SYSTEM, values,					// table/values
                KEY_SYSTEM_ID+"=?", args);						// selections/args
    }

    /**
     * Writes every settings column except _id, nastaveno and limitFak, which change only through
     * setSysNastaveno and setLimit. Unlike setSysMena, mena is written here without the
     * foreign-currency check.
     */
    public long aktSystem(ObjSystem sys) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = { String.valueOf(1) };

        //Fill content values
        ContentValues values = new ContentValues(2);
        values.put(KEY_SYSTEM_VARSYM, sys.getVarsym());
        values.put(KEY_SYSTEM_SPECSYM, sys.getSpecsym());
        values.put(KEY_SYSTEM_KONSTSYM, sys.getKonstsym());
        values.put(KEY_SYSTEM_FORMA, sys.getForma());
        values.put(KEY_SYSTEM_MERNA, sys.getMerna());
        values.put(KEY_SYSTEM_RADA, sys.getRada());
        values.put(KEY_SYSTEM_MENA, sys.getMena());
        values.put(KEY_SYSTEM_FAKID, sys.getFakid());
        values.put(KEY_SYSTEM_SDANI, sys.getSdani());
        values.put(KEY_SYSTEM_UCET, sys.getUcet());

        //Update data
        db.update(TBL_SYSTEM, values,					// table/values
                KEY_SYSTEM_ID+"=?", args);						// selections/args

        return 1;
    }


    //DPH functions
    public ObjDPH getDPH(long id) {
        //Connect to database
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns an unfilled ObjDPH when id matches no row.
        ObjDPH dph = new ObjDPH();
        String query = "SELECT  * FROM " + TBL_DPH + " WHERE _id="+id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            dph.setId(cursor.getLong(0));
            dph.setSazba(cursor.getInt(1));
            dph.setPozn(cursor.getString(2));
        }
        cursor.close();
        return dph;
    }

    /**
     * Inserts one rate and returns 1 rather than the new row id.
     */
    public int addDPH(ObjDPH dph) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values =new ContentValues(2);
        values.put(KEY_DPH_SAZBA, dph.getSazba());
        values.put(KEY_DPH_POZN, dph.getPozn());
        db.insert(TBL_DPH, null, values);
        return 1;
    }

    /**
     * Updates by dph.getId(); items keep the percentage they copied, so their stored totals do not
     * follow the edit.
     */
    public long aktDPH(ObjDPH dph) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = {String.valueOf(dph.getId())};

        //Fill content values
        ContentValues values =new ContentValues(2);

        values.put(KEY_DPH_SAZBA, dph.getSazba());
        values.put(KEY_DPH_POZN, dph.getPozn());
        //Update data
        db.update(TBL_DPH, values,	KEY_DPH_ID+"=?", args);
        return 1;
    }

    /**
     * Row 1, the 0 percent rate seeded by onCreate, is protected by its id alone; any other id is
     * deleted and 1 returned, even if no row matched.
     */
    public long delDPH(long id) {
        if(id != 1) {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "DELETE FROM " +TBL_DPH+" WHERE _id=" + id;
            db.execSQL(query);
            return 1;
        }
        else {
            Toast.makeText(context, context.getString(R.string.str_nelzesmazatvychozi), Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

    //*************************************

    //Forma Uhrady functions
    public ObjFormaUhrady getFormaUhrady(long id) {
        //Connect to database
        String query = "SELECT  * FROM " + TBL_FORMYUHRAD + " WHERE _id="+id;
        // Returns an unfilled ObjFormaUhrady when id matches no row.
        SQLiteDatabase db = this.getReadableDatabase();
        //Cursor
        Cursor cursor = db.rawQuery(query, null);
        //New empty forma of payments
        ObjFormaUhrady forma = new ObjFormaUhrady();
        //Fill it
        if(cursor.moveToFirst()) {
            forma.setId(cursor.getLong(0));
            forma.setNazev(cursor.getString(1));
            forma.setPozn(cursor.getString(2));
        }
        cursor.close();
        return forma;
    }

    public long addFormaUhrady(ObjFormaUhrady forma) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values =new ContentValues(2);
        values.put(KEY_FORMYUHRAD_NAZEV, forma.getNazev());
        values.put(KEY_FORMYUHRAD_POZN, forma.getPozn());
        // Returns the new row id, or -1 on failure.
        return db.insert(TBL_FORMYUHRAD, null, values);
    }

    public long aktFormaUhrady(ObjFormaUhrady forma) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = {String.valueOf(forma.getId())};

        //Fill content values
        ContentValues values =new ContentValues(2);
        values.put(KEY_FORMYUHRAD_NAZEV, forma.getNazev());
        values.put(KEY_FORMYUHRAD_POZN, forma.getPozn());
        //Update data
        db.update(TBL_FORMYUHRAD, values,	KEY_FORMYUHRAD_ID+"=?", args);
        return 1;
    }

    /**
     * The current default payment form cannot be deleted; the check reads the settings row on each
     * call, so it follows changes made by setSysForma.
     */
    public long delFormaUhrady(long id) {
        if(id != this.getSysForma().getId()) {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "DELETE FROM " +TBL_FORMYUHRAD+" WHERE _id=" + id;
            db.execSQL(query);
            return 1;
        }
        else {
            Toast.makeText(context, context.getString(R.string.str_nelzesmazatvychozi), Toast.LENGTH_SHORT).show();
            return 0;
        }
    }
    //*************************************

    //Merna Jednotka functions
    public ObjMernaJednotka getMernaJednotka(long id) {
        //Connect to database
        String query = "SELECT  * FROM " + TBL_MERNEJEDNOTKY + " WHERE _id="+id;
        SQLiteDatabase db = this.getReadableDatabase();
        //Cursor
        Cursor cursor = db.rawQuery(query, null);
        //New empty unit
        ObjMernaJednotka jednotka = new ObjMernaJednotka();
        //Fill it
        if(cursor.moveToFirst()) {
            jednotka.setId(cursor.getLong(0));
            jednotka.setNazev(cursor.getString(1));
            jednotka.setPozn(cursor.getString(2));
        }
        cursor.close();
        return jednotka;
    }

    public long addMernaJednotka(ObjMernaJednotka jednotka) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values =new ContentValues(2);
        values.put(KEY_MERNEJEDNOTKY_NAZEV, jednotka.getNazev());
        values.put(KEY_MERNEJEDNOTKY_POZN, jednotka.getPozn());
        return db.insert(TBL_MERNEJEDNOTKY, null, values);
    }

    public long aktMernaJednotka(ObjMernaJednotka jednotka) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = {String.valueOf(jednotka.getId())};

        //Fill content values
        ContentValues values =new ContentValues(2);
        values.put(KEY_MERNEJEDNOTKY_NAZEV, jednotka.getNazev());
        values.put(KEY_MERNEJEDNOTKY_POZN, jednotka.getPozn());
        //Update data
        db.update(TBL_MERNEJEDNOTKY, values,	KEY_MERNEJEDNOTKY_ID+"=?", args);
        return 1;
    }

    /**
     * The current default unit cannot be deleted; items keep their unit as text in mj, so deleting
     * another unit leaves them untouched.
     */
    public long delMernaJednotka(long id) {
        if(id != this.getSysMerna().getId()) {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "DELETE FROM " +TBL_MERNEJEDNOTKY+" WHERE _id=" + id;
            db.execSQL(query);
            return 1;
        }
        else {
            Toast.makeText(context, context.getString(R.string.str_nelzesmazatvychozi), Toast.LENGTH_SHORT).show();
            return 0;
        }
    }
    //*************************************

    //Mena functions
    public ObjMena getMena(long id) {
        //Connect to database
        String query = "SELECT  * FROM " + TBL_MENA + " WHERE _id="+id;
        // Returns an unfilled ObjMena when id matches no row; aktFakturaCiziMena and the renderers
        // look currencies up by id through here.
        SQLiteDatabase db = this.getReadableDatabase();
        //Cursor
        Cursor cursor = db.rawQuery(query, null);
        //New empty currency
        ObjMena mena = new ObjMena();
        //Fill it
        if(cursor.moveToFirst()) {
            mena.setId(cursor.getLong(0));
            mena.setMena(cursor.getString(1));
            mena.setSymbol(cursor.getString(2));
            mena.setKurz(cursor.getDouble(3));
            mena.setMnozstvi(cursor.getInt(4));
        }
        cursor.close();
        return mena;
    }

    /**
     * Counts currency rows; with one or none it shows a toast and returns false, otherwise true
     * without a toast.
     */
    public boolean isMoreThanOneMena() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM "+TBL_MENA;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int celkem = cursor.getInt(0);
        cursor.close();

        if(celkem <= 1) {
            Toast.makeText(context, context.getString(R.string.str_nelzenastavitfaktvciziprotozejezadanajednamena), Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long addMena(ObjMena mena) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values =new ContentValues(2);
        values.put(KEY_MENA_MENA, mena.getMena());
        values.put(KEY_MENA_SYMBOL, mena.getSymbol());
        values.put(KEY_MENA_KURZ, mena.getKurz());
        values.put(KEY_MENA_MNOZSTVI, mena.getMnozstvi());
        return db.insert(TBL_MENA, null, values);
    }

    /**
     * Invoices keep their own kurz and ciziprepocet, so editing a currency's rate changes no
     * stored invoice total.
     */
    public long aktMena(ObjMena mena) {
        SQLiteDatabase db = this.getWritableDatabase();
        //WHERE _id=?
        String[] args = {String.valueOf(mena.getId())};

        //Fill content values
        ContentValues values =new ContentValues(2);
        values.put(KEY_MENA_MENA, mena.getMena());
        values.put(KEY_MENA_SYMBOL, mena.getSymbol());
        values.put(KEY_MENA_KURZ, mena.getKurz());
        values.put(KEY_MENA_MNOZSTVI, mena.getMnozstvi());
        //Update data
        db.update(TBL_MENA, values,	KEY_MENA_ID+"=?", args);
        return 1;
    }

    /**
     * Counts invoices whose cizimena is idm and whose iscizimena is 1; an invoice with the
     * currency stored but the option off does not count.
     */
    public boolean isCiziMenaUsedInFak(long idm) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM "+TBL_FAKTURA+" WHERE cizimena="+idm+" AND iscizimena="+1;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int celkem = cursor.getInt(0);
        cursor.close();
        if(celkem > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks run in order: first whether an invoice uses the currency, then whether it is the home
     * currency. Each refusal shows its own toast and returns 0.
     */
    public long delMena(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        //01 Over jestli neni pouzita v nektere fakture
        if(!isCiziMenaUsedInFak(id)) {
            // The home currency's id comes from the settings row through getSysMena on each call.
            if(id != this.getSysMena().getId()) {
                String query = "DELETE FROM " + TBL_MENA + " WHERE _id=" + id;
                db.execSQL(query);
                return 1;
            }
            else {
                Toast.makeText(context, context.getString(R.string.str_nelzesmazatvychozimenu), Toast.LENGTH_SHORT).show();
                return 0;
            }
        }
        else {
            Toast.makeText(context, context.getString(R.string.str_nelzensmazatmenujepouzita), Toast.LENGTH_SHORT).show();
            return 0;
        }

    }
    //*************************************

    public void exportDB()  {
        // Copies the live database file byte for byte into Invoicer/Backup on external storage,
        // named after the company and the current date and time, with no extension.
        Calendar c;
        c = Calendar.getInstance();
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;

        // The path is built from the data directory, the app's package folder and DATABASE_NAME.
        String currentDBPath = "/data/eu.melneto.invoicer/databases/"+DatabaseEngine.DATABASE_NAME;
        String backupDirPath = "/Invoicer/Backup/";

        File currentDB = new File(data, currentDBPath);
        File backupDir = new File(sd, backupDirPath);
        if (!backupDir.exists())
            backupDir.mkdirs();
        // Same timestamp pattern as expKontaktAllCsv: unpadded month and day, the 12-hour HOUR and
        // the MINUTE each padded to two digits.
        File backupDB = new File(sd, backupDirPath+getFirma().getNazev()+"_"+c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH)+"_"+String.format("%02d",c.get(Calendar.HOUR)) + String.format("%02d",c.get(Calendar.MINUTE)));
        try {
            // The live file is opened first, so if it cannot be read the copy fails before any
            // backup file is created.
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // transferFrom copies from position 0 up to the source's size in one call.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
            // The toast appears only after both channels are closed. On an IOException the stack
            // trace is printed and the open channels are closed, with no toast.
            Toast.makeText(context, context.getString(R.string.str_databazeuspesnezalohovana), Toast.LENGTH_SHORT).show();
        } catch(IOException e) {
            // On failure the stack trace is printed and whichever channels were opened are closed;
            // the caller is not told.
            e.printStackTrace();
            try { if (source != null) source.close(); if (destination != null) destination.close(); } catch (IOException x) { }
        }
    }

    /**
     * Same copy as exportDB() but with a caller-chosen file name and no success toast.
     */
    public void exportDB(String backupFileName)  {
        Calendar c;
        c = Calendar.getInstance();
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;

        String currentDBPath = "/data/eu.melneto.invoicer/databases/"+DatabaseEngine.DATABASE_NAME;
        String backupDirPath = "/Invoicer/Backup/";

        File currentDB = new File(data, currentDBPath);
        File backupDir = new File(sd, backupDirPath);
        if (!backupDir.exists())
            backupDir.mkdirs();
        File backupDB = new File(sd, backupDirPath+backupFileName);
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
        } catch(IOException e) {
            e.printStackTrace();
            try { if (source != null) source.close(); if (destination != null) destination.close(); } catch (IOException x) { }
        }
    }

    /**
     * Copies the file at backupPath over the live database file. A success toast appears only
     * after both channels close; an IOException prints its stack trace and closes what was opened,
     * with no toast.
     */
    public void importDB(String backupPath)  {
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;

        String currentDBPath = "/data/eu.melneto.invoicer/databases/"+DatabaseEngine.DATABASE_NAME;
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(backupPath);
        try {
            // The backup is opened first, so a backup that cannot be read fails before the live
            // file is opened for writing and truncated.
            source = new FileInputStream(backupDB).getChannel();
            destination = new FileOutputStream(currentDB).getChannel();
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
            Toast.makeText(context, "DB Imported!", Toast.LENGTH_LONG).show();
        } catch(IOException e) {
            e.printStackTrace();
            try { if (source != null) source.close(); if (destination != null) destination.close(); } catch (IOException x) { }
        }
    }

    public void xmlExpFak(long idf) {
    }

    //Vykresli fakturu do PDF souboru
    public boolean drawFakturaPDFpages(long idf) {
        // The page total is counted before drawing, so every footer can print page/total as its
        // page is finished.
        int strCelkem = countFakturaPages(idf);

        ObjFaktura faktura = getFaktura(idf);
        String symbolMeny = getSysMena().getSymbol();
        ObjFirma firma = getFirma();
        List<ObjFakPolozka> polozky =  getAllPolozka(idf);
        // The account printed is the one the invoice stores in its ucet column, not the current
        // default.
        ObjUcet ucet = getUcet(faktura.getUcet());

        int curHeightPos;
        // 595 by 842 points is the A4 page size in PDF units; every coordinate below is in these
        // points.
        int pageWidth = 595;
        int pageHeight = 842;
        int leftMargin_big = 36;
        int leftMargin_small = 27;
        int spacing_huge = 9;
        int spacing_big = 3;
        int text_huge = 26;
        int text_big = 20;
        int text_medium = 13;
        int text_small = 9;
        int pozX = leftMargin_big;
        // pageNo counts from 0 and is printed as pageNo + 1.
        int pageNo = 0;

        PdfDocument document = new PdfDocument();
        // One PageInfo, with page number 1, is reused for every page started below.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
        PdfDocument.Page renderPage = document.startPage(pageInfo);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        //FAKTURA TITULEK
        paint.setTextSize(text_huge);
        // drawText takes the text baseline as y, so each line adds its text size to the top edge:
        // the title's baseline lands at 27 + 26 = 53.
        curHeightPos = leftMargin_small;
        paint.setTextAlign(Paint.Align.RIGHT);
        Canvas canvas = renderPage.getCanvas();
        canvas.drawText(context.getString(R.string.str_faktura), 487, curHeightPos+text_huge, paint);
        paint.setTextSize(text_small);
        // 27 + 29 = 56, the top of both the right-hand detail block and the company block.
        curHeightPos += 29;
        int firmaTopPos = curHeightPos;

        //CISLO Faktury atp.
        curHeightPos += spacing_huge;
        // Labels are right-aligned to x 460 and values left-aligned from 469, leaving the gap that
        // the gray bar at 463 to 466 fills.
        canvas.drawText(context.getString(R.string.str_cislo), 460, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getRada()+String.format("%06d",faktura.getCislo()), 469, curHeightPos+text_small, paint);
        // Each detail line advances 9 + 3 = 12 points.
        curHeightPos += text_small+3;
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_datum), 460, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getDatum(), 469, curHeightPos+text_small, paint);
        curHeightPos += text_small+3;
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_datumsplatnost), 460, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getSplatnost(), 469, curHeightPos+text_small, paint);
        curHeightPos += text_small+3;
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_datumplneni), 460, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getPlneni(), 469, curHeightPos+text_small, paint);
        curHeightPos += text_small+3;
        // Optional symbols are drawn only when non-empty, so the detail block is 5 to 8 lines
        // tall; its height moves nothing below, because the account band starts at a constant
        // height.
        if(faktura.getVarsymbol().length() != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(context.getString(R.string.str_varSym), 460, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(faktura.getVarsymbol(), 469, curHeightPos+text_small, paint);
            curHeightPos += text_small+3;
        }
        if(faktura.getKonst().length() != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(context.getString(R.string.str_konstSym),460, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(faktura.getKonst(), 469, curHeightPos+text_small, paint);
            curHeightPos += text_small+3;
        }
        if(faktura.getSpecsymbol().length() != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(context.getString(R.string.str_specsym), 460, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(faktura.getSpecsymbol(), 469, curHeightPos+text_small, paint);
            curHeightPos += text_small+3;
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_formaUhr),460, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getForma(), 469, curHeightPos+text_small, paint);
        curHeightPos += text_small+3;
        paint.setColor(Color.LTGRAY);
        // The bar runs from y 65 down to the end of the detail block.
        canvas.drawRect(463, 65, 466, curHeightPos, paint);
        paint.setColor(Color.BLACK);

        //FIRMA titulek
        curHeightPos = firmaTopPos;
        boolean isLogo = false;
        try {
            //Add logo at first
            Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/Invoicer/Logo" + File.separator + "invoicerLogo.jpeg");
            // Drawable.createFromPath returns null when the logo file is absent or cannot be
            // decoded; setBounds then throws, the catch swallows it and isLogo stays false. The
            // logo box spans x 36 to 186 and y 56 to 156.
            d.setBounds(leftMargin_big, curHeightPos, 186, 156);
            d.draw(canvas);
            isLogo = true;
        } catch(Exception e) { }
        // Steps 12 points up, from 56 to 44, so the company name's line starts above the detail
        // block's first line.
        curHeightPos = curHeightPos - (spacing_huge+3);
        if(isLogo) {
            // Names under 19 characters are drawn at 20 points; longer ones drop to 9 points to
            // fit beside the logo.
            if(firma.getNazev().length() < 19) {
                paint.setTextSize(text_big);
                canvas.drawText(firma.getNazev(), 192, curHeightPos + text_big, paint);
                curHeightPos += text_big+3;
            }
            else {
                paint.setTextSize(text_small);
                canvas.drawText(firma.getNazev(), 195, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }

            paint.setTextSize(text_small);
            if(firma.getJmeno().length() != 0) {
                canvas.drawText(firma.getJmeno(), 195, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getIc().length() != 0) {
                canvas.drawText(context.getString(R.string.str_ic) + ": " + firma.getIc(), 195, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getDic().length() != 0) {
                canvas.drawText(context.getString(R.string.str_dic) + ": " + firma.getDic(), 195, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getUlice().length() != 0) {
                canvas.drawText(firma.getUlice(), 195, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getPsc().length() != 0 || firma.getMesto().length() != 0) {
                canvas.drawText(firma.getPsc() + " " + firma.getMesto(), 195, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getStat().length() != 0) {
                canvas.drawText(firma.getStat(), 195, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getTelefon().length() != 0) {
                canvas.drawText("Tel.: " + firma.getTelefon(), 195, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getMobil().length() != 0) {
                canvas.drawText("Mob.: " + firma.getMobil(), 195, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getEmail().length() != 0) {
                // The email line does not advance curHeightPos; the account band below starts at a
                // constant height anyway.
                canvas.drawText(context.getString(R.string.str_email) +": "+ firma.getEmail(), 195, curHeightPos + text_small, paint);
            }
        }
        else
        {
            // Without a logo the name is drawn at x 45 and the details as label/value pairs,
            // labels right-aligned to 102 and values from 111, with the gray bar at 105 to 108
            // between them.
            paint.setTextSize(text_big);
            pozX = leftMargin_big;
            canvas.drawText(firma.getNazev(), pozX+9, curHeightPos+text_big-3, paint);
            curHeightPos += text_big+3;
            paint.setTextSize(text_small);

            if(firma.getJmeno().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_jmeno), pozX + 66, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getJmeno(), pozX + 75, curHeightPos + text_small, paint);
                curHeightPos += text_small + 3;
            }

            if(firma.getIc().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_ic), pozX+66, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getIc(), pozX+75, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getDic().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_dic), pozX+66, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getDic(), pozX+75, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getUlice().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_adresa), pozX+66, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getUlice(), pozX+75, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getPsc().length() != 0 || firma.getMesto().length() != 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getPsc() + " " + firma.getMesto(), pozX+75, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getStat().length() != 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getStat(), pozX+75, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getTelefon().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_telefon), pozX+66, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getTelefon(), pozX+75, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getMobil().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_mobil), pozX+66, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getMobil(), pozX+75, curHeightPos + text_small, paint);
                curHeightPos += text_small+3;
            }
            if(firma.getEmail().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_email), pozX+66, curHeightPos+text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getEmail(), pozX+75, curHeightPos+text_small, paint);
                curHeightPos += text_small+3;
            }
            paint.setColor(Color.LTGRAY);
            // The bar runs from y 65 to the bottom of the company details.
            canvas.drawRect(99+6, 27+38, 102+6,  curHeightPos, paint);
            paint.setColor(Color.BLACK);
        }

        //UCET
        curHeightPos = 171+text_small;
        // The account band starts at a fixed height, whatever height the company block above
        // reached. countFakturaPages assumes the same fixed start.
        paint.setColor(Color.LTGRAY);
        // Gray band from 180 to 195 behind the account headings.
        canvas.drawRect(leftMargin_small, curHeightPos, 568, 195, paint);
        paint.setColor(Color.BLACK);
        pozX = leftMargin_big;
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_ucet)+":", pozX, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Headings are centered on x 119, 238, 357 and 476 and appear only for non-empty fields;
        // the values below are drawn at the same centers either way.
        if(ucet.getNazev().length() != 0)     canvas.drawText(context.getString(R.string.str_nazev), pozX+83, curHeightPos+text_small, paint);
        if(ucet.getCisloUctu().length() != 0)     canvas.drawText(context.getString(R.string.str_cislo), pozX+83+119, curHeightPos+text_small, paint);
        if(ucet.getIban().length() != 0) canvas.drawText(context.getString(R.string.str_iban), pozX+83+119+119, curHeightPos+text_small, paint);
        if(ucet.getSwift().length() != 0) canvas.drawText(context.getString(R.string.str_swift), pozX+83+119+119+119, curHeightPos+text_small, paint);
        curHeightPos += 15;
        canvas.drawText(ucet.getNazev(), pozX+83, curHeightPos+text_small, paint);
        canvas.drawText(ucet.getCisloUctu(), pozX+83+119, curHeightPos+text_small, paint);
        canvas.drawText(ucet.getIban(), pozX+83+119+119, curHeightPos+text_small, paint);
        canvas.drawText(ucet.getSwift(), pozX+83+119+119+119, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        // 180 + 3 + 15 + 18 = 216, the top of the customer band; countFakturaPages starts from the
        // same 216.
        curHeightPos += 18;

        //KOMU - KONTAKT ODBERATELE
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(leftMargin_small, curHeightPos, 568, 231, paint);
        paint.setColor(Color.BLACK);
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_odberatel)+":",pozX, curHeightPos+text_small, paint);
        // A nonzero kdodaci adds a delivery-address column at x 324 beside the billing lines at x
        // 108.
        if(faktura.getKdodaci() != 0) canvas.drawText(context.getString(R.string.str_dodaciadresa)+":", pozX+288, curHeightPos+text_small, paint);
        curHeightPos += 18;
        if(faktura.getKjmeno().length() != 0)   {
            canvas.drawText(faktura.getKnazev() + ", " + faktura.getKjmeno(), pozX+72, curHeightPos + text_small, paint);
        }
        else {
            canvas.drawText(faktura.getKnazev(), pozX+72, curHeightPos+text_small, paint);
        }
        if(faktura.getKdodaci() != 0)   canvas.drawText(faktura.getKdodName(),  pozX+360, curHeightPos + text_small, paint);
        // Name, street, postcode with city, and country each take one 12-point line and are drawn
        // even when empty, so the block ends at 285.
        curHeightPos += text_small+3;
        canvas.drawText(faktura.getKulice(), pozX+72, curHeightPos + text_small, paint);
        if(faktura.getKdodaci() != 0)   canvas.drawText(faktura.getKdodUlice(), pozX+360, curHeightPos+text_small, paint);
        curHeightPos += text_small+3;
        canvas.drawText(faktura.getKpsc() + " " + faktura.getKmesto(), pozX+72, curHeightPos + text_small, paint);
        if(faktura.getKdodaci() != 0)   canvas.drawText(faktura.getKdodPsc() + " " + faktura.getKdodMesto(), pozX+360, curHeightPos+text_small, paint);
        curHeightPos += text_small+3;
        canvas.drawText(faktura.getKstate(), pozX+72, curHeightPos+text_small, paint);
        if(faktura.getKdodaci() != 0)   canvas.drawText(faktura.getKdodState(), pozX+360, curHeightPos+text_small, paint);
        curHeightPos += text_small+3;
        // Only one contact line is drawn, for the first case that holds: email with phone, email
        // with mobile, email alone, phone alone, mobile alone. Any of them adds 9 points; with
        // none the block stays at 285.
        if (faktura.getKemail().length() != 0 && faktura.getKtelefon().length() != 0) {
            canvas.drawText("Tel.: "+ faktura.getKtelefon() +"           Email: "+ faktura.getKemail(), pozX+72, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        else if (faktura.getKemail().length() != 0 && faktura.getKmobil().length() != 0) {
            canvas.drawText("Mob.: " + faktura.getKmobil() +"           Email: "+ faktura.getKemail(), pozX+72, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        else if(faktura.getKemail().length() != 0) {
            canvas.drawText("Email.: "+faktura.getKemail(), pozX+72, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        else if(faktura.getKtelefon().length() != 0) {
            canvas.drawText("Tel.: " + faktura.getKtelefon(), pozX+72, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        else if(faktura.getKmobil().length() != 0) {
            canvas.drawText("Mob.: " + faktura.getKmobil(), pozX+72, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        // 9 more points of gap: 294 + 9 = 303 with a contact line, 285 + 9 = 294 without.
        curHeightPos += spacing_huge;

        //TEXT FAKTURY
        if(faktura.getText().length() != 0) {
            // The text band is drawn only for non-empty invoice text.
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(leftMargin_small, curHeightPos, 568, curHeightPos+text_small+6, paint);
            paint.setColor(Color.BLACK);
            curHeightPos += spacing_big;
            canvas.drawText(context.getString(R.string.str_text), leftMargin_big, curHeightPos+text_small, paint);
            curHeightPos += 18;
            // Text over 90 characters is cut into centered slices at characters 90 and 180, with x
            // 297 the page center; e.g. 200 characters give lines of 90, 90 and 20. The third
            // slice takes all the rest, however long.
            if (faktura.getText().length() > 90)        {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(faktura.getText().substring(0,90),  297, curHeightPos+text_small, paint);
                curHeightPos += text_small+3;
                canvas.drawText(faktura.getText().substring(90, Math.min(180, faktura.getText().length())),  297, curHeightPos+text_small, paint);
                if(faktura.getText().length() > 180) {
                    curHeightPos += text_small+3;
                    canvas.drawText(faktura.getText().substring(180),  297, curHeightPos+text_small, paint);
                }
            }
            else {
                canvas.drawText(faktura.getText(), leftMargin_big, curHeightPos+text_small, paint);
            }
            // The height added by this block is 3 + 18, plus 12 per extra slice, plus 18;
            // countFakturaPages adds the same amounts.
            curHeightPos += 18;
        }

        //TABULKA FAKTURY
        paint.setTextAlign(Paint.Align.LEFT);
        // Items band and a header row of five gray cells; headings sit at x 36, 180, 252 and 360
        // with the total right-aligned to 556, and item rows reuse those positions.
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(leftMargin_small, curHeightPos, 568, curHeightPos+text_small+6, paint);
        paint.setColor(Color.BLACK);
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_polozky), leftMargin_big, curHeightPos+text_small, paint);
        curHeightPos += 18;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(33, curHeightPos, 176, curHeightPos+text_small+6, paint);
        canvas.drawRect(177, curHeightPos, 248, curHeightPos+text_small+6, paint);
        canvas.drawRect(249, curHeightPos, 356, curHeightPos+text_small+6, paint);
        canvas.drawRect(357, curHeightPos, 464, curHeightPos+text_small+6, paint);
        canvas.drawRect(465, curHeightPos, 559, curHeightPos+text_small+6, paint);
        paint.setColor(Color.BLACK);
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_kodnazev), leftMargin_big, curHeightPos+text_small, paint);
        canvas.drawText(context.getString(R.string.str_mnozstvi), pozX+72+72, curHeightPos+text_small, paint);
        canvas.drawText(context.getString(R.string.str_jednotkovacena), pozX+72+72+72, curHeightPos+text_small, paint);
        canvas.drawText(context.getString(R.string.str_dandohromady), pozX+72+72+72+72+36, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_celkem), 556, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        //KONEC HLAVICKY
        curHeightPos = curHeightPos + 12 + spacing_big;

        // Before each item, a position past 787 closes the page with its number and continues on a
        // new one at 27. A row takes 15 points, or 25 when code and name are split; since the
        // check runs before the row, the last row can reach down to 812.
        for(ObjFakPolozka x : polozky)    {
            //kontrola cutoff
            if(curHeightPos > 787) {
                //vytiskni cislo strany
                paint.setTextSize(text_medium);
                paint.setTextAlign(Paint.Align.CENTER);
                // Page numbers are centered at x 297, 16 points above the bottom edge, as
                // current/total.
                canvas.drawText((pageNo+1)+"/"+strCelkem, 297, pageHeight-16, paint);
                paint.setTextSize(text_small);

                // finishPage has to come before startPage, since PdfDocument allows only one open
                // page at a time.
                document.finishPage(renderPage);
                renderPage = document.startPage(pageInfo);
                pageNo++;
                canvas = renderPage.getCanvas();
                curHeightPos = leftMargin_small;
            }

            paint.setTextAlign(Paint.Align.LEFT);
            curHeightPos += 15;
            // Quantity and unit price print through toString, so a quantity of 2 shows as 2.0; tax
            // and total go through %.2f, which uses the default locale's decimal separator.
            canvas.drawText(x.getMnozstvi().toString()+" x "+x.getMj().toString() , pozX+72+72, curHeightPos, paint);
            canvas.drawText(x.getCena().toString() + symbolMeny , pozX+72+72+72, curHeightPos, paint);
            canvas.drawText(String.format("%.2f",x.getCelkemdph()) + symbolMeny + "("+x.getDph().toString() + "%)", pozX+72+72+72+72+36, curHeightPos, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.2f",x.getCelkem()) + symbolMeny , 556, curHeightPos, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            // When code and name together exceed 25 characters, the code goes on the row's line
            // and the name 10 points below; with an empty code the first line stays blank but the
            // name still moves down.
            if(x.getKod().length()+x.getNazev().length() > 25)    { // Break to multiline
                if (x.getKod().length() != 0) canvas.drawText(x.getKod() + " : ", leftMargin_big, curHeightPos, paint);
                curHeightPos += 10;
                canvas.drawText(x.getNazev(), leftMargin_big, curHeightPos, paint);
            }
            else    {
                canvas.drawText(x.getKod() + " : " + x.getNazev(), leftMargin_big, curHeightPos, paint);
            }
        }
        // Past 712 the summary moves to a fresh page. countFakturaPages counts that extra page
        // with the same test.
        if(curHeightPos > 712) {
            //finish page
            //vytiskni cislo strany
            paint.setTextSize(text_medium);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText((pageNo+1)+"/"+strCelkem, 297, pageHeight-16, paint);
            paint.setTextSize(text_small);

            document.finishPage(renderPage);
            renderPage = document.startPage(pageInfo);
            pageNo++;
            canvas = renderPage.getCanvas();
            // A fresh page for the summary starts at 24 - 9 = 15, becoming 27 after the 12-point
            // step below.
            curHeightPos = 24 - text_small;
            paint.setTextAlign(Paint.Align.LEFT);
        }

        //SOUHRN
        curHeightPos += 12;
        // From a position of at most 712 the summary band starts at 724 or above, and the larger
        // last line's baseline lands at 782 or above, clear of the page number at 826.
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(leftMargin_small, curHeightPos, 568, curHeightPos+text_small+6, paint);
        paint.setColor(Color.BLACK);
        pozX = leftMargin_big;
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_souhrn), pozX, curHeightPos+text_small, paint);
        curHeightPos += 18;

        // Foreign-currency invoices get two columns: home-currency totals right-aligned to x 288,
        // the foreign currency's code and the stored kurz from 324, and the foreign total
        // right-aligned to 556 with that currency's symbol.
        if(faktura.getIscizimena() != 0) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(context.getString(R.string.str_celkembezdph), pozX+36, curHeightPos+text_small, paint);
            canvas.drawText(context.getString(R.string.str_cizimena) + " " +getMena(faktura.getCizimena()).getMena(), pozX+288, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.2f",faktura.getCelkembez()) + symbolMeny, pozX+252, curHeightPos+text_small, paint);
            curHeightPos += text_small+3;
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(context.getString(R.string.str_celkemdph), pozX+36, curHeightPos+text_small, paint);
            canvas.drawText(context.getString(R.string.str_kurz) +" : " + faktura.getKurz().toString(), pozX+288, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.2f", faktura.getCelkemdph()) + symbolMeny, pozX+252, curHeightPos+text_small, paint);
            curHeightPos += text_small+3;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(text_medium);
            canvas.drawText(context.getString(R.string.str_celkem), pozX+36, curHeightPos+text_medium, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.2f", faktura.getCelkem()) + symbolMeny, pozX+252, curHeightPos + text_medium, paint);
            canvas.drawText(String.format("%.2f", faktura.getCizicelkem()) + getMena(faktura.getCizimena()).getSymbol(), 556, curHeightPos+text_medium, paint);
        }
        else {
            // Home-currency invoices right-align labels to x 396 and amounts to 556.
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(context.getString(R.string.str_celkembezdph), pozX + 72 + 72 + 180+36, curHeightPos + text_small, paint);
            canvas.drawText(String.format("%.2f", faktura.getCelkembez()) + symbolMeny, 556, curHeightPos + text_small, paint);
            curHeightPos += text_small + 3;
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(context.getString(R.string.str_celkemdph), pozX + 72 + 72 + 180+36, curHeightPos + text_small, paint);
            canvas.drawText(String.format("%.2f", faktura.getCelkemdph()) + symbolMeny, 556, curHeightPos + text_small, paint);
            curHeightPos += text_small + 3;
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(text_medium);
            canvas.drawText(context.getString(R.string.str_celkem), pozX + 72 + 72 + 180 + 36, curHeightPos + text_medium, paint);
            canvas.drawText(String.format("%.2f", faktura.getCelkem()) + symbolMeny, 556, curHeightPos + text_medium, paint);
        }

        //vytiskni cislo strany
        paint.setTextSize(text_medium);
        paint.setTextAlign(Paint.Align.CENTER);
        // The last page's number is drawn here, since the loop only numbers the pages it closes.
        canvas.drawText((pageNo+1)+"/"+strCelkem, 297, pageHeight-16, paint);

        // The last page has to be finished before writeTo, which rejects a document with a page
        // still open.
        document.finishPage(renderPage);

        // write the document content
        boolean zapsano = false;
        try {
            // Nothing is written unless external storage is mounted writable. Write errors leave
            // zapsano false, and the document is closed in every case.
            if(isExternalStorageWritable()) {
                File pdfDir = new File(Environment.getExternalStorageDirectory(), "/Invoicer/");
                if (!pdfDir.exists())
                    pdfDir.mkdirs();
                // The file name is fixed, so each rendered invoice overwrites the last one.
                // mailFaktura attaches this same path.
                File pdfFile = new File(Environment.getExternalStorageDirectory(), "/Invoicer/"+context.getString(R.string.str_faktura)+".pdf");
                FileOutputStream outputStream = new FileOutputStream(pdfFile);
                document.writeTo(outputStream);
                outputStream.close();
                zapsano = true;
            }
        }
        catch (Exception e) { }
        document.close();    // close the document
        return zapsano;
    }
    //*************************************

    //Vykresli fakturu do obrazku po strankach
    public List<Bitmap> drawFakturaBitmapPages(long idf) {
        // This is the same layout as drawFakturaPDFpages at twice the scale: 1190 x 1684 with
        // every distance doubled. It returns one bitmap per page. The page count comes from the
        // PDF-scale countFakturaPages, which still fits because 1574 and 1424 are exactly 2 x
        // 787 and 2 x 712.
        int strCelkem = countFakturaPages(idf);

        ObjFaktura faktura = getFaktura(idf);
        ObjFirma firma = getFirma();
        List<ObjFakPolozka> polozky =  getAllPolozka(idf);
        ObjUcet ucet = getUcet(faktura.getUcet());
        String symbolMeny = getSysMena().getSymbol();

        int curHeightPos;
        int pageWidth = 1190;
        int pageHeight = 1684;
        int leftMargin_big = 72;
        int leftMargin_small = 54;
        int spacing_huge = 18;
        int spacing_big = 6;
        int text_huge = 52;
        int text_big = 40;
        int text_medium = 26;
        int text_small = 18;
        int pozX = leftMargin_big;
        int pageNo = 0;

        List<Bitmap> stranky = new ArrayList<Bitmap>();
        // Each page is a 1190 x 1684 ARGB_8888 bitmap at 4 bytes a pixel, 8,015,840 bytes; a new
        // bitmap starts transparent, hence eraseColor(WHITE) on every page.
        stranky.add(Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888));
        stranky.get(pageNo).eraseColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        //FAKTURA TITULEK
        paint.setTextSize(text_huge);
        curHeightPos = leftMargin_small;
        paint.setTextAlign(Paint.Align.RIGHT);
        // The canvas draws straight into the first bitmap; each later page gets its own Canvas.
        Canvas canvas = new Canvas(stranky.get(0));
        canvas.drawText(context.getString(R.string.str_faktura), 974, curHeightPos+text_huge, paint);
        paint.setTextSize(text_small);
        // 54 + 58 = 112, the top of the detail and company blocks, twice the PDF's 56.
        curHeightPos += 58;
        int firmaTopPos = curHeightPos;

        //CISLO Faktury atp.
        curHeightPos += spacing_huge;
        canvas.drawText(context.getString(R.string.str_cislo), 921, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getRada()+String.format("%06d",faktura.getCislo()), 939, curHeightPos+text_small, paint);
        curHeightPos += text_small+6;
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_datum), 921, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getDatum(), 939, curHeightPos+text_small, paint);
        curHeightPos += text_small+6;
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_datumsplatnost), 921, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getSplatnost(), 939, curHeightPos+text_small, paint);
        curHeightPos += text_small+6;
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_datumplneni), 921, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getPlneni(), 939, curHeightPos+text_small, paint);
        curHeightPos += text_small+6;
        if(faktura.getVarsymbol().length() != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(context.getString(R.string.str_varSym), 921, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(faktura.getVarsymbol(), 939, curHeightPos+text_small, paint);
            curHeightPos += text_small+6;
        }
        if(faktura.getKonst().length() != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(context.getString(R.string.str_konstSym),921, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(faktura.getKonst(), 939, curHeightPos+text_small, paint);
            curHeightPos += text_small+6;
        }
        if(faktura.getSpecsymbol().length() != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(context.getString(R.string.str_specsym), 921, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(faktura.getSpecsymbol(), 939, curHeightPos+text_small, paint);
            curHeightPos += text_small+6;
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_formaUhr),921, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(faktura.getForma(), 939, curHeightPos+text_small, paint);
        curHeightPos += text_small+6;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(927, 65*2, 933,  curHeightPos, paint);
        paint.setColor(Color.BLACK);

        //FIRMA titulek
        curHeightPos = firmaTopPos;
        boolean isLogo = false;
        try {
            //Add logo at first
            Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/Invoicer/Logo" + File.separator + "invoicerLogo.jpeg");
            // The logo box spans x 72 to 372 and y 112 to 312, double the PDF's; an absent or
            // unreadable file fails into the catch the same way.
            d.setBounds(leftMargin_big, curHeightPos, 372, 312);
            d.draw(canvas);
            isLogo = true;
        } catch(Exception e) { }
        curHeightPos = curHeightPos - (spacing_huge+6);
        if(isLogo) {
            if(firma.getNazev().length() < 19) {
                paint.setTextSize(text_big);
                canvas.drawText(firma.getNazev(), 384, curHeightPos + text_big, paint);
                curHeightPos += text_big+6;
            }
            else {
                paint.setTextSize(text_small);
                canvas.drawText(firma.getNazev(), 390, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }

            paint.setTextSize(text_small);
            if(firma.getJmeno().length() != 0) {
                canvas.drawText(firma.getJmeno(), 390, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getIc().length() != 0) {
                canvas.drawText(context.getString(R.string.str_ic) + ": " + firma.getIc(), 390, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getDic().length() != 0) {
                canvas.drawText(context.getString(R.string.str_dic) + ": " + firma.getDic(), 390, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getUlice().length() != 0) {
                canvas.drawText(firma.getUlice(), 390, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getPsc().length() != 0 || firma.getMesto().length() != 0) {
                canvas.drawText(firma.getPsc() + " " + firma.getMesto(), 390, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getStat().length() != 0) {
                canvas.drawText(firma.getStat(), 390, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getTelefon().length() != 0) {
                canvas.drawText("Tel.: " + firma.getTelefon(), 390, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getMobil().length() != 0) {
                canvas.drawText("Mob.: " + firma.getMobil(), 390, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getEmail().length() != 0) {
                canvas.drawText(context.getString(R.string.str_email) +": "+ firma.getEmail(), 390, curHeightPos + text_small, paint);
            }
        }
        else
        {
            paint.setTextSize(text_big);
            pozX = leftMargin_big;
            canvas.drawText(firma.getNazev(), pozX+9*2, curHeightPos+text_big-6, paint);
            curHeightPos += text_big+6;
            paint.setTextSize(text_small);

            if(firma.getJmeno().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_jmeno), pozX + 66*2, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getJmeno(), pozX + 75*2, curHeightPos + text_small, paint);
                curHeightPos += text_small + 6;
            }

            if(firma.getIc().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_ic), pozX+66*2, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getIc(), pozX+75*2, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getDic().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_dic), pozX+66*2, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getDic(), pozX+75*2, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getUlice().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_adresa), pozX+66*2, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getUlice(), pozX+75*2, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getPsc().length() != 0 || firma.getMesto().length() != 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getPsc() + " " + firma.getMesto(), pozX+75*2, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getStat().length() != 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getStat(), pozX+75*2, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getTelefon().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_telefon), pozX+66*2, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getTelefon(), pozX+75*2, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getMobil().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_mobil), pozX+66*2, curHeightPos + text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getMobil(), pozX+75*2, curHeightPos + text_small, paint);
                curHeightPos += text_small+6;
            }
            if(firma.getEmail().length() != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(context.getString(R.string.str_email), pozX+66*2, curHeightPos+text_small, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(firma.getEmail(), pozX+75*2, curHeightPos+text_small, paint);
                curHeightPos += text_small+6;
            }
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(105*2, 65*2, 108*2,  curHeightPos, paint);
            paint.setColor(Color.BLACK);
        }

        //UCET
        curHeightPos = 342+text_small;
        // Account band from 360 to 390, double the PDF's 180 to 195.
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(leftMargin_small, curHeightPos, 1136, 390, paint);
        paint.setColor(Color.BLACK);
        pozX = leftMargin_big;
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_ucet)+":", pozX, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Headings centered on 238, 476, 714 and 952, double the PDF centers.
        if(ucet.getNazev().length() != 0)     canvas.drawText(context.getString(R.string.str_nazev), 238, curHeightPos+text_small, paint);
        if(ucet.getCisloUctu().length() != 0)     canvas.drawText(context.getString(R.string.str_cislo), 238*2, curHeightPos+text_small, paint);
        if(ucet.getIban().length() != 0) canvas.drawText(context.getString(R.string.str_iban), 238*3, curHeightPos+text_small, paint);
        if(ucet.getSwift().length() != 0) canvas.drawText(context.getString(R.string.str_swift), 238*4, curHeightPos+text_small, paint);
        curHeightPos += 30;
        canvas.drawText(ucet.getNazev(), 238, curHeightPos+text_small, paint);
        canvas.drawText(ucet.getCisloUctu(), 238*2, curHeightPos+text_small, paint);
        canvas.drawText(ucet.getIban(), 238*3, curHeightPos+text_small, paint);
        canvas.drawText(ucet.getSwift(), 238*4, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        curHeightPos += 36;

        //KOMU - KONTAKT ODBERATELE
        paint.setColor(Color.LTGRAY);
        // The customer band runs from 432 to 462, double the PDF's 216 to 231.
        canvas.drawRect(leftMargin_small, curHeightPos, 1136, 462, paint);
        paint.setColor(Color.BLACK);
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_odberatel)+":",pozX, curHeightPos+text_small, paint);
        if(faktura.getKdodaci() != 0) canvas.drawText(context.getString(R.string.str_dodaciadresa)+":", pozX+288*2, curHeightPos+text_small, paint);
        curHeightPos += 36;
        if(faktura.getKjmeno().length() != 0)   {
            canvas.drawText(faktura.getKnazev() + ", " + faktura.getKjmeno(), pozX+72*2, curHeightPos + text_small, paint);
        }
        else {
            canvas.drawText(faktura.getKnazev(), pozX+72*2, curHeightPos+text_small, paint);
        }
        if(faktura.getKdodaci() != 0)   canvas.drawText(faktura.getKdodName(),  pozX+360*2, curHeightPos + text_small, paint);
        curHeightPos += text_small+6;
        canvas.drawText(faktura.getKulice(), pozX+72*2, curHeightPos + text_small, paint);
        if(faktura.getKdodaci() != 0)   canvas.drawText(faktura.getKdodUlice(), pozX+360*2, curHeightPos+text_small, paint);
        curHeightPos += text_small+6;
        canvas.drawText(faktura.getKpsc() + " " + faktura.getKmesto(), pozX+72*2, curHeightPos + text_small, paint);
        if(faktura.getKdodaci() != 0)   canvas.drawText(faktura.getKdodPsc() + " " + faktura.getKdodMesto(), pozX+360*2, curHeightPos+text_small, paint);
        curHeightPos += text_small+6;
        canvas.drawText(faktura.getKstate(), pozX+72*2, curHeightPos+text_small, paint);
        if(faktura.getKdodaci() != 0)   canvas.drawText(faktura.getKdodState(), pozX+360*2, curHeightPos+text_small, paint);
        curHeightPos += text_small+6;
        if (faktura.getKemail().length() != 0 && faktura.getKtelefon().length() != 0) {
            canvas.drawText("Tel.: "+ faktura.getKtelefon() +"           Email: "+ faktura.getKemail(), pozX+72*2, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        else if (faktura.getKemail().length() != 0 && faktura.getKmobil().length() != 0) {
            canvas.drawText("Mob.: " + faktura.getKmobil() +"           Email: "+ faktura.getKemail(), pozX+72*2, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        else if(faktura.getKemail().length() != 0) {
            canvas.drawText("Email.: "+faktura.getKemail(), pozX+72*2, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        else if(faktura.getKtelefon().length() != 0) {
            canvas.drawText("Tel.: " + faktura.getKtelefon(), pozX+72*2, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        else if(faktura.getKmobil().length() != 0) {
            canvas.drawText("Mob.: " + faktura.getKmobil(), pozX+72*2, curHeightPos+text_small, paint);
            curHeightPos += text_small;
        }
        curHeightPos += spacing_huge;

        //TEXT FAKTURY
        if(faktura.getText().length() != 0) {
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(leftMargin_small, curHeightPos, 1136, curHeightPos+text_small+12, paint);
            paint.setColor(Color.BLACK);
            curHeightPos += spacing_big;
            canvas.drawText(context.getString(R.string.str_text), leftMargin_big, curHeightPos+text_small, paint);
            curHeightPos += 36;
            if (faktura.getText().length() > 90)        {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(faktura.getText().substring(0,90),  595, curHeightPos+text_small, paint);
                curHeightPos += text_small+6;
                canvas.drawText(faktura.getText().substring(90, Math.min(180, faktura.getText().length())),  595, curHeightPos+text_small, paint);
                if(faktura.getText().length() > 180) {
                    curHeightPos += text_small+6;
                    canvas.drawText(faktura.getText().substring(180),  595, curHeightPos+text_small, paint);
                }
            }
            else {
                canvas.drawText(faktura.getText(), leftMargin_big, curHeightPos+text_small, paint);
            }
            curHeightPos += 36;
        }

        //TABULKA FAKTURY
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(leftMargin_small, curHeightPos, 1136, curHeightPos+text_small+12, paint);
        paint.setColor(Color.BLACK);
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_polozky), leftMargin_big, curHeightPos+text_small, paint);
        curHeightPos += 36;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(66, curHeightPos, 353, curHeightPos+text_small+12, paint);
        canvas.drawRect(354, curHeightPos, 497, curHeightPos+text_small+12, paint);
        canvas.drawRect(498, curHeightPos, 713, curHeightPos+text_small+12, paint);
        canvas.drawRect(714, curHeightPos, 929, curHeightPos+text_small+12, paint);
        canvas.drawRect(930, curHeightPos, 1118, curHeightPos+text_small+12, paint);
        paint.setColor(Color.BLACK);
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_kodnazev), leftMargin_big, curHeightPos+text_small, paint);
        // Columns at 360, 504 and 720, double the PDF's 180, 252 and 360; the total right-aligns
        // to 1115.
        canvas.drawText(context.getString(R.string.str_mnozstvi), pozX+72*4, curHeightPos+text_small, paint);
        canvas.drawText(context.getString(R.string.str_jednotkovacena), pozX+72*6, curHeightPos+text_small, paint);
        canvas.drawText(context.getString(R.string.str_dandohromady), pozX+72*9, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(context.getString(R.string.str_celkem), 1115, curHeightPos+text_small, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        //KONEC HLAVICKY
        curHeightPos = curHeightPos + 24 + spacing_big;

        // Page break past 1574 and summary page past 1424, each twice the PDF limit, so
        // countFakturaPages' total matches here too.
        for(ObjFakPolozka x : polozky)    {
            //kontrola cutoff
            if(curHeightPos > 1574) {
                //vytiskni cislo strany
                paint.setTextSize(text_medium);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText((pageNo+1)+"/"+strCelkem, 595, pageHeight-32, paint);
                paint.setTextSize(text_small);

                stranky.add(Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888));
                pageNo++;
                stranky.get(pageNo).eraseColor(Color.WHITE);
                canvas = new Canvas(stranky.get(pageNo));
                // Unlike the PDF, a previous page needs no finishing; its bitmap already sits in
                // the list.
                curHeightPos = leftMargin_small;
            }

            paint.setTextAlign(Paint.Align.LEFT);
            curHeightPos += 30;
            canvas.drawText(x.getMnozstvi().toString()+" x "+x.getMj().toString() , pozX+72*4, curHeightPos, paint);
            canvas.drawText(x.getCena().toString() + symbolMeny , pozX+72*6, curHeightPos, paint);
            canvas.drawText(String.format("%.2f",x.getCelkemdph()) + symbolMeny + "("+x.getDph().toString() + "%)", pozX+72*9, curHeightPos, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.2f",x.getCelkem()) + symbolMeny , 1115, curHeightPos, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            if(x.getKod().length()+x.getNazev().length() > 25)    { // Break to multiline
                if (x.getKod().length() != 0) canvas.drawText(x.getKod() + " : ", leftMargin_big, curHeightPos, paint);
                curHeightPos += 20;
                canvas.drawText(x.getNazev(), leftMargin_big, curHeightPos, paint);
            }
            else    {
                canvas.drawText(x.getKod() + " : " + x.getNazev(), leftMargin_big, curHeightPos, paint);
            }
        }
        // Past 1424 the summary moves to a fresh page starting at 48 - 18 = 30, twice the PDF's
        // 15.
        if(curHeightPos > 1424) {
            //finish page
            //vytiskni cislo strany
            paint.setTextSize(text_medium);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText((pageNo+1)+"/"+strCelkem, 595, pageHeight-32, paint);
            paint.setTextSize(text_small);

            stranky.add(Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888));
            pageNo++;
            stranky.get(pageNo).eraseColor(Color.WHITE);
            canvas = new Canvas(stranky.get(pageNo));
            curHeightPos = 48 - text_small;
            paint.setTextAlign(Paint.Align.LEFT);
        }

        //SOUHRN
        curHeightPos += 24;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(leftMargin_small, curHeightPos, 1136, curHeightPos+text_small+12, paint);
        paint.setColor(Color.BLACK);
        pozX = leftMargin_big;
        curHeightPos += spacing_big;
        canvas.drawText(context.getString(R.string.str_souhrn), pozX, curHeightPos+text_small, paint);
        curHeightPos += 36;

        if(faktura.getIscizimena() != 0) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(context.getString(R.string.str_celkembezdph), pozX+72, curHeightPos+text_small, paint);
            canvas.drawText(context.getString(R.string.str_cizimena) + " " +getMena(faktura.getCizimena()).getMena(), pozX+288*2, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.2f",faktura.getCelkembez()) + symbolMeny, pozX+252*2, curHeightPos+text_small, paint);
            curHeightPos += text_small+6;
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(context.getString(R.string.str_celkemdph), pozX+72, curHeightPos+text_small, paint);
            canvas.drawText(context.getString(R.string.str_kurz) +" : " + faktura.getKurz().toString(), pozX+288*2, curHeightPos+text_small, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.2f", faktura.getCelkemdph()) + symbolMeny, pozX+252*2, curHeightPos+text_small, paint);
            curHeightPos += text_small+6;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(text_medium);
            canvas.drawText(context.getString(R.string.str_celkem), pozX+72, curHeightPos+text_medium, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.2f", faktura.getCelkem()) + symbolMeny, pozX+252*2, curHeightPos + text_medium, paint);
            canvas.drawText(String.format("%.2f", faktura.getCizicelkem()) + getMena(faktura.getCizimena()).getSymbol(), 1115, curHeightPos+text_medium, paint);
        }
        else {
            paint.setTextAlign(Paint.Align.RIGHT);
            // Labels right-align to x 792, twice the PDF's 396.
            canvas.drawText(context.getString(R.string.str_celkembezdph), pozX + 72*2 + 72*2 + 180*2+36*2, curHeightPos + text_small, paint);
            canvas.drawText(String.format("%.2f", faktura.getCelkembez()) + symbolMeny, 1115, curHeightPos + text_small, paint);
            curHeightPos += text_small + 6;
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(context.getString(R.string.str_celkemdph), pozX + 72*2 + 72*2 + 180*2+36*2, curHeightPos + text_small, paint);
            canvas.drawText(String.format("%.2f", faktura.getCelkemdph()) + symbolMeny, 1115, curHeightPos + text_small, paint);
            curHeightPos += text_small + 6;
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(text_medium);
            canvas.drawText(context.getString(R.string.str_celkem), pozX + 72*2 + 72*2 + 180*2 + 36*2, curHeightPos + text_medium, paint);
            canvas.drawText(String.format("%.2f", faktura.getCelkem()) + symbolMeny, 1115, curHeightPos + text_medium, paint);
        }

        //vytiskni cislo strany
        paint.setTextSize(text_medium);
        paint.setTextAlign(Paint.Align.CENTER);
        // Last page number; the returned list holds one bitmap per page in page order, and the
        // caller keeps them.
        canvas.drawText((pageNo+1)+"/"+strCelkem, 595, pageHeight-32, paint);

        return stranky;
    }

    //Spocita pocet stran faktury
    public int countFakturaPages(long idf) {
        // Replays the PDF layout's vertical steps without drawing and returns the page count, so
        // both renderers can print page/total. Every increment and threshold here has to stay
        // equal to drawFakturaPDFpages; only the parts below the account band vary, so the company
        // and detail blocks are not counted.
        ObjFaktura faktura = getFaktura(idf);
        List<ObjFakPolozka> polozky =  getAllPolozka(idf);

        int curHeightPos, pocet = 0;
        int leftMargin_small = 27;
        int spacing_huge = 9;
        int spacing_big = 3;
        int text_small = 9;

        //Prvni strana - hlavicka, firma, ucet, odberatel
        pocet++;
        // 216 + 3 + 18 + 4 x 12 = 285: the customer band's top plus its heading and the four
        // address lines, matching the renderer.
        curHeightPos = 216+spacing_big+18+12+12+12+12;
        // Any of the five contact-line cases gives 285 + 9 = 294, the same as one contact line in
        // the renderer.
        if (faktura.getKemail().length() != 0 && faktura.getKtelefon().length() != 0) {
            curHeightPos = text_small+285;
        }
        else if (faktura.getKemail().length() != 0 && faktura.getKmobil().length() != 0) {
            curHeightPos = text_small+285;
        }
        else if(faktura.getKemail().length() != 0) {
            curHeightPos = text_small+285;
        }
        else if(faktura.getKtelefon().length() != 0) {
            curHeightPos = text_small+285;
        }
        else if(faktura.getKmobil().length() != 0) {
            curHeightPos = text_small+285;
        }
        // Adds the 9-point gap after the customer block, as the renderer does.
        curHeightPos += spacing_huge;
        if(faktura.getText().length() != 0) {
            // The text block adds 3 + 18, then 12 for each slice after the first, then 18.
            curHeightPos = curHeightPos+spacing_big+18;

            if (faktura.getText().length() > 90)        {
                curHeightPos = curHeightPos+12;
                if(faktura.getText().length() > 180) {
                    curHeightPos = curHeightPos+12;
                }
            }
            curHeightPos = curHeightPos+18;
        }
        // 3 + 18 + 3 + 12 + 3 = 39 for the items band and the header row.
        curHeightPos = curHeightPos+spacing_big+18+spacing_big+12+spacing_big;
        // Same break rule as the renderer: past 787 starts a page at 27, and rows add 15, or 25
        // when code and name exceed 25 characters. E.g. no text, one contact line and 40 short
        // items: rows start at 303 + 39 = 342, item 31 would start at 792, so a second page holds
        // items 31 to 40 and ends at 177, under 712, giving 2 pages.
        for(ObjFakPolozka x : polozky)    {
            //kontrola cutoff
            if(curHeightPos > 787) {
                pocet++;
                curHeightPos = leftMargin_small;
            }
            curHeightPos += 15;
            if(x.getKod().length()+x.getNazev().length() > 25)    { // Break to multiline
                if (x.getKod().length() != 0) { }
                curHeightPos += 10;
            }
        }
        // Past 712 the summary needs its own page, as in the renderer, which adds one to the
        // count.
        if(curHeightPos > 712) {
            //finish page
            pocet++;
            curHeightPos = 24 - text_small;
        }

        curHeightPos += 12;
        curHeightPos = curHeightPos+spacing_big+18;

        if(faktura.getIscizimena() != 0) {
            curHeightPos += 12;
        }
        else {
            curHeightPos += 12;
        }
        return pocet;
    }
}
