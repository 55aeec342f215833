/*
 * Shows one record, whose id arrives in the idf extra, across three ViewPager pages built from
 * FakturaHlavni, FakturaPolozka and FakturaNahled, with action-bar items that change per page. The
 * page listener stores the current page in position and invalidates the menu, so
 * onPrepareOptionsMenu shows only that page's items. The actions pass the id to picker activities,
 * to a barcode scanner whose result adds an item, to DatabaseEngine for mail and mena/kurz
 * updates, or to the print framework through FakturaPrintDocumentAdapter. After a mena change the
 * pager is given its adapter again so the pages are laid out anew.
 */
package eu.melneto.invoicer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.fragment.FakturaHlavni;
import eu.melneto.invoicer.fragment.FakturaNahled;
import eu.melneto.invoicer.fragment.FakturaPolozka;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Faktura extends AppCompatActivity {


    /**
     * Extra key under which callers pass the record id; the id is forwarded to the pickers under
     * their own IDfaktury keys.
     */
    public static String IDfaktury = "idf";
    /**
     * Record id from the starting intent, -1 when the idf extra is absent; every database call and
     * picker here uses it.
     */
    long id;
    DatabaseEngine db;
    CollectionPagerAdapter collectionPagerAdapter;
    ViewPager mViewPager;
    /**
     * Index of the page on screen, 0 to 2, kept so onPrepareOptionsMenu knows which items to show.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faktura);
        db = new DatabaseEngine(this);

        Intent intent = getIntent();
        id = intent.getLongExtra(IDfaktury, -1);


        final ActionBar actionBar = getSupportActionBar();

        collectionPagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.activity_faktura_pager);
        mViewPager.setAdapter(collectionPagerAdapter);
        // invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, so the items
        // switch as soon as the page changes.
        mViewPager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int pos) {
                        position = pos;
                        invalidateOptionsMenu();

                    }
                });


        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each page shows a fixed subset: page 0 contacts and mena, page 1 products and barcode,
        // page 2 mail and print. Any exception, such as findItem returning null, is swallowed so
        // the menu still appears.
        try {
            switch (position) {


                case 0:
                    menu.findItem(R.id.action_faktura_kontakty).setVisible(true);
                    menu.findItem(R.id.action_faktura_produkty).setVisible(false);
                    menu.findItem(R.id.action_faktura_mail).setVisible(false);
                    menu.findItem(R.id.action_faktura_money).setVisible(true);
                    menu.findItem(R.id.action_faktura_print).setVisible(false);
                    menu.findItem(R.id.action_barcode).setVisible(false);

                    break;

                case 1:

                    menu.findItem(R.id.action_faktura_kontakty).setVisible(false);
                    menu.findItem(R.id.action_faktura_produkty).setVisible(true);
                    menu.findItem(R.id.action_faktura_mail).setVisible(false);
                    menu.findItem(R.id.action_faktura_money).setVisible(false);
                    menu.findItem(R.id.action_faktura_print).setVisible(false);
                    menu.findItem(R.id.action_barcode).setVisible(true);
                    break;

                case 2:

                    menu.findItem(R.id.action_faktura_kontakty).setVisible(false);
                    menu.findItem(R.id.action_faktura_produkty).setVisible(false);
                    menu.findItem(R.id.action_faktura_mail).setVisible(true);
                    menu.findItem(R.id.action_faktura_money).setVisible(false);
                    menu.findItem(R.id.action_faktura_print).setVisible(true);
                    menu.findItem(R.id.action_barcode).setVisible(false);

                    break;
            }
        } catch (Exception e) {
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu files are inflated into one menu; menu_barcode supplies action_barcode, and
        // onPrepareOptionsMenu hides whatever the current page does not use.
        getMenuInflater().inflate(R.menu.menu_barcode, menu);
        getMenuInflater().inflate(R.menu.menu_faktura, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {


            case android.R.id.home:

                finish();
                ret = true;
                break;
            case R.id.action_barcode:

                // Asks an installed scanner app for the ZXing SCAN action in product mode; the
                // result returns to onActivityResult under request code 0. If no app handles the
                // action, the exception text is shown as a toast instead.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");

                intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT);
                    toast.show();
                }

                ret = true;
                break;

            case R.id.action_faktura_produkty:
                // Passes this record's id under the picker's own extra key.
                Intent d = new Intent(this, PolozkaPick.class);
                d.putExtra(PolozkaPick.IDfaktury, id);
                startActivity(d);


                ret = true;
                break;
            case R.id.action_faktura_kontakty:
                Intent e = new Intent(this, KontaktPick.class);
                e.putExtra(KontaktPick.IDfaktury, id);
                startActivity(e);


                ret = true;
                break;

            case R.id.action_faktura_mail:
                db.mailFaktura(id);

                ret = true;
                break;

            case R.id.action_faktura_money:

                // The dialog opens only when isMoreThanOneMena reports true; otherwise this item
                // does nothing but still counts as handled.
                if (db.isMoreThanOneMena()) {
                    View addView = null;
                    LayoutInflater factory = getLayoutInflater();
                    addView = factory.inflate(R.layout.fragment_faktura_hlavni_dialogcizimena, null, false);


                    final EditText skurz = (EditText) addView.findViewById(R.id.editText_act_faktura_hlavni_dialogmena_kurz);
                    final TextView soldkurz = (TextView) addView.findViewById(R.id.textView_act_faktura_hlavni_dialogmena_oldkurz);
                    final Spinner mena = (Spinner) addView.findViewById(R.id.spinner_act_faktura_hlavni_dialogmena_mena);
                    final Switch isMenaCheck = (Switch) addView.findViewById(R.id.switch_act_faktura_hlavni_dialogmena_check);


                    // soldkurz shows the kurz stored on the record, while skurz is overwritten
                    // from a tblMENA row whenever the spinner selects one.
                    soldkurz.setText(db.getFaktura(id).getKurz().toString());

                    // iscizimena is stored as a number, and any nonzero value turns the switch on.
                    if (db.getFaktura(id).getIscizimena() == 0) {
                        isMenaCheck.setChecked(false);
                    } else {
                        isMenaCheck.setChecked(true);
                    }


                    // Lists every tblMENA row except the one getSysMena returns, so that row is
                    // never offered; this cursor stays open for the spinner until the dialog is
                    // dismissed.
                    final Cursor constantsCursor = db.getReadableDatabase().rawQuery(
                            "SELECT * FROM tblMENA WHERE _id NOT IN (" + db.getSysMena().getId() + ") ORDER BY _id", null);

                    SpinnerAdapter adapter = new SimpleCursorAdapter(getBaseContext(), R.layout.row_mena, constantsCursor,
                            new String[]{"mena"}, new int[]{
                            R.id.textView_row_mena_nazev
                    });


                    mena.setAdapter(adapter);
                    mena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            // Runs whenever the spinner settles on a row, including the
                            // preselection below, so the field shows that row's stored kurz rather
                            // than the record's own.
                            skurz.setText(db.getMena(id).getKurz().toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    });


                    // Preselects the record's stored cizimena by comparing spinner item ids, which
                    // are tblMENA _id values; if none matches, the first row stays selected.
                    for (int ix = 0; ix < mena.getCount(); ix++) {
                        long itemId = mena.getItemIdAtPosition(ix);
                        if (itemId == db.getFaktura(id).getCizimena()) {
                            mena.setSelection(ix);
                            break;
                        }
                    }


                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.str_cizimena))
                            .setView(addView)
                            .setPositiveButton(getString(R.string.str_ulozit), new android.content.DialogInterface.OnClickListener() {

                                @Override

                                public void onClick(DialogInterface dialog, int whichButton) {


                                    // fall back to zero when the rate is not a valid number
                                    try {
                                        // Parsed only as a test: "1,5", for example, throws, the
                                        // field becomes "0.0", and the save call below then parses
                                        // that to 0.0.
                                        Double.parseDouble(skurz.getText().toString());
                                    } catch (Exception ii) {
                                        skurz.setText("0.0");
                                    }


                                    // Saves the chosen mena's _id, the kurz and the switch state
                                    // in one call; getSelectedItemId returns the _id because the
                                    // adapter is cursor-backed.
                                    db.aktFakturaCiziMena(id, mena.getSelectedItemId(), Double.parseDouble(skurz.getText().toString()), isMenaCheck.isChecked());

                                    // Giving the pager the same adapter again makes it lay out its
                                    // pages anew so they reflect the update.
                                    mViewPager.setAdapter(collectionPagerAdapter);

                                }
                            }).setNegativeButton(getString(R.string.str_zrusit), new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                        }
                    })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Runs on every way the dialog closes, whether save, cancel or
                                    // back, so the spinner's cursor is always closed here.
                                    constantsCursor.close();
                                }
                            })
                            .show();

                }


                ret = true;
                break;


            case R.id.action_faktura_print:

                print();

                ret = true;
                break;


            default:


                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    /**
     * Request code 0 is the barcode scan started from the menu; SCAN_RESULT holds the scanned
     * text, read only on RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {


                String contents = intent.getStringExtra("SCAN_RESULT");

                addPolozkaBar(contents);

            }
        }
    }


    private void addPolozkaBar(String barcode) {

        // The item is added before vypoctiFakturu runs for the same id, so that run already sees
        // the new item.
        db.addPolozkaBarcode(barcode, id);
        db.vypoctiFakturu(id);
    }


    @Override
    protected void onDestroy() {
        db.close();

        super.onDestroy();
    }

    private void print() {

        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // The job is named after the app; the content comes entirely from
        // FakturaPrintDocumentAdapter.
        String jobName = getString(R.string.app_name) + " Document";

        //Start printing with the custom document adapter
        printManager.print(jobName, new FakturaPrintDocumentAdapter(), null);
    }


    /**
     * The framework calls onStart once, then onLayout and onWrite, then onFinish. onStart draws
     * the pages, onLayout takes the page count, and onWrite copies the finished file from external
     * storage, or fails when onStart could not write it.
     */
    class FakturaPrintDocumentAdapter extends PrintDocumentAdapter {
        /**
         * Result of drawing in onStart; onWrite reports failure instead of copying when it is
         * false.
         */
        private boolean zapsano;

        public FakturaPrintDocumentAdapter() {
            super();
        }

        /**
         * Drawing is done here, once per print job, before the framework asks for layout.
         */
        @Override
        public void onStart()
        {
            super.onStart();
            zapsano = db.drawFakturaPDFpages(id);

        }


        @Override
        public void onFinish()
        {
            super.onFinish();
        }


        /**
         * The page count comes from countFakturaPages for the same id; passing true tells the
         * framework the layout changed, so it always asks for a new write.
         */
        @Override
        public void onLayout(PrintAttributes oldAttributes,
                             PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle metadata)
        {
            //Obtain the number of pages and create the page info
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(getString(R.string.str_faktura)+".pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(db.countFakturaPages(id))
                    .build();

            //information has been obtained, so inform the print manager to move on
            callback.onLayoutFinished(info, true);

        }


        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

            if (!zapsano) {
                callback.onWriteFailed(getString(R.string.str_nelzeulozitsoubor));
                return;
            }
            //copy PDF file contents to destination
            InputStream in;
            OutputStream out;
            try
            {

                // The file name comes from the localized str_faktura string, the same one onLayout
                // uses for the document name, so this path has to match where the drawing step
                // wrote its output.
                File file = new File(Environment.getExternalStorageDirectory()+ "/Invoicer/" + File.separator + getString(R.string.str_faktura)+".pdf");

                in = new FileInputStream(file);
                out = new FileOutputStream(destination.getFileDescriptor());

                //write contents
                byte[] buf = new byte[256];
                int len;
                // Copies in 256-byte chunks until read returns -1 at end of file; the whole file
                // is copied whatever pages were requested, and those ranges are reported back as
                // written.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                //close streams
                in.close();
                out.close();

            } catch (IOException e) {

                //inform the print manager that there was a problem
                callback.onWriteFailed(e.toString());
                return;

            }

            //write finished, inform the print manager
            callback.onWriteFinished(pages);
        }

    }


    /**
     * Builds the three pages by index; getCount fixes the count at 3, so the pager never asks for
     * the default branch.
     */
    public class CollectionPagerAdapter extends FragmentPagerAdapter {
        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {

            Fragment fragment;


            switch (pos) {


                case 0:

                    fragment = new FakturaHlavni();


                    break;
                case 1:
                    fragment = new FakturaPolozka();

                    break;

                case 2:
                    fragment = new FakturaNahled();

                    break;


                default:

                    fragment = new Fragment();

            }


            return fragment;
        }


        @Override

        public int getCount() {

            return 3;

        }


        /**
         * Titles follow the same index order as getItem, so each tab label matches its fragment.
         */
        @Override

        public CharSequence getPageTitle(int position) {


            String tab;

            switch (position) {
                case 0:

                    tab = getString(R.string.str_hlavicka);

                    break;
                case 1:
                    tab = getString(R.string.str_polozky);

                    break;

                case 2:


                    tab = getString(R.string.str_nahled);

                    break;
                default:
                    tab = "";
            }


            return tab;

        }

    }


}
