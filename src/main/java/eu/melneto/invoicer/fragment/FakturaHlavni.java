/*
 * Displays one invoice, loaded with getFaktura for the id in the host intent's "idf" extra, and
 * lets the user jump to the screens that edit it. aktualizuj is the single refresh path: it
 * re-reads the invoice into faktura, rewrites every TextView and sets the visibility of three
 * table rows. It runs after setup, after each change of the zaplaceno switch, after the
 * cizimenaSet dialog saves, in onStart and whenever the menu becomes visible, so edits made in
 * FakturaDetail or KontaktFaktura appear on return. db is created in onActivityCreated, and null
 * checks keep the earlier callbacks from refreshing before it exists.
 */
package eu.melneto.invoicer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.activity.FakturaDetail;
import eu.melneto.invoicer.activity.KontaktFaktura;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFaktura;

/**
 * Keeps the invoice id, one DatabaseEngine and the last loaded ObjFaktura for all the listeners
 * below.
 */
public class FakturaHlavni extends Fragment {
    DatabaseEngine db = null;
    /**
     * Stays -1 when the extra is missing, and the same value goes to getFaktura,
     * setFakturaZaplaceno, aktFakturaCiziMena and the started activities.
     */
    long id;
    /**
     * Key for the id in the host intent; the activities started here get the id under a different
     * key.
     */
    public static String IDfaktury = "idf";

    TextView fakc;
    TextView odberatel;
    TextView datvyst;
    TextView datsplat;
    TextView varsym;
    TextView forma;
    TextView celkembez;
    TextView celkemdph;
    TextView celkem;
    TextView cizicelkem;
    TextView kurz;

    TableRow row1;
    TableRow row2;
    TableRow row3;

    Switch zaplaceno;

    /**
     * Read once in onActivityCreated and appended to the three main totals on every refresh, while
     * the symbol for cizicelkem is looked up on each refresh instead.
     */
    private String menaSymbol;

    /**
     * Null until the first aktualizuj, then replaced by a fresh copy on each refresh.
     */
    ObjFaktura faktura = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Intent intent = getActivity().getIntent();
        id = intent.getLongExtra(IDfaktury, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // attachToRoot is false because the container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_faktura_hlavni, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, which finds them only once this fragment's
        // view is attached, so setup waits for onActivityCreated.
        db = new DatabaseEngine(this.getActivity());
        menaSymbol = db.getSysMena().getSymbol();

        fakc = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_fakc);
        odberatel = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_odberatel);
        datvyst = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_datvyst);
        datsplat = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_datsplat);
        varsym = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_varsym);
        forma = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_forma);
        celkem = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_celkem);
        celkembez = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_celkembez);
        kurz = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_cizi_kurz);
        cizicelkem = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_cizi_mena);
        celkemdph = (TextView) getActivity().findViewById(R.id.frag_fak_hlav_fak_celkemdph);
        zaplaceno = (Switch) getActivity().findViewById(R.id.frag_fak_hlav_fak_zaplaceno);
        row1 = (TableRow) getActivity().findViewById(R.id.frag_fak_hlav_fak_tablerowcizicelkem);
        row2 = (TableRow) getActivity().findViewById(R.id.frag_fak_hlav_fak_tablerowcizikurz);
        row3 = (TableRow) getActivity().findViewById(R.id.frag_fak_hlav_fak_tablerowcizipomocny);

        // This listener is set before the initial setChecked below, so if that call changes the
        // switch it also runs here, writing the same stored state back and reloading.
        zaplaceno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    db.setFakturaZaplaceno(id, true);
                } else {
                    db.setFakturaZaplaceno(id, false);
                }

                // Reloads so every field reflects the row as it is after the write.
                aktualizuj();
            }
        });

        // Must come before the check below, since faktura is still null until this first load.
        aktualizuj();

        // Any getPlaceno above 0 counts as checked, and 0 or less leaves the switch unchecked.
        if (faktura.getPlaceno() > 0) {
            zaplaceno.setChecked(true);
        } else {
            zaplaceno.setChecked(false);
        }

        // Each tappable field flashes the accent colour, opens its editor with the id under "id",
        // and clears the background after 500 ms.
        fakc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fakc.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                Intent intent = new Intent(v.getContext(), FakturaDetail.class);
                intent.putExtra("id", id);
                startActivity(intent);

                // A Handler created without a looper binds to this UI thread, so the reset runs
                // 500 ms later even though the started activity already covers the screen.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        fakc.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 500);
            }
        });

        datvyst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datvyst.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                Intent intent = new Intent(v.getContext(), FakturaDetail.class);
                intent.putExtra("id", id);
                startActivity(intent);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        datvyst.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 500);
            }
        });

        datsplat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datsplat.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                Intent intent = new Intent(v.getContext(), FakturaDetail.class);
                intent.putExtra("id", id);
                startActivity(intent);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        datsplat.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 500);
            }
        });

        varsym.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                varsym.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                Intent intent = new Intent(v.getContext(), FakturaDetail.class);
                intent.putExtra("id", id);
                startActivity(intent);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        varsym.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 500);
            }
        });

        forma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forma.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                Intent intent = new Intent(v.getContext(), FakturaDetail.class);
                intent.putExtra("id", id);
                startActivity(intent);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        forma.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 500);
            }
        });

        odberatel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                odberatel.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                // Unlike the other fields, the customer line opens KontaktFaktura.
                Intent intent = new Intent(v.getContext(), KontaktFaktura.class);
                intent.putExtra("id", id);
                startActivity(intent);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        odberatel.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 500);
            }
        });
    }

    /**
     * Reloads first so the dialog starts from the stored rate and selection rather than from an
     * older copy.
     */
    private void cizimenaSet() {
        aktualizuj();

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View addView =
                inflater.inflate(R.layout.fragment_faktura_hlavni_dialogcizimena, null, false);

        final EditText skurz =
                (EditText) addView.findViewById(R.id.editText_act_faktura_hlavni_dialogmena_kurz);
        final TextView soldkurz =
                (TextView) addView.findViewById(R.id.textView_act_faktura_hlavni_dialogmena_oldkurz);
        final Spinner mena = (Spinner) addView
                .findViewById(R.id.spinner_act_faktura_hlavni_dialogmena_mena);
        final Switch isMenaCheck =
                (Switch) addView.findViewById(R.id.switch_act_faktura_hlavni_dialogmena_check);

        // The stored rate stays visible here for comparison, because skurz is overwritten whenever
        // the spinner selection changes.
        soldkurz.setText(faktura.getKurz().toString());

        // iscizimena 0 starts the switch off, and any other value starts it on.
        if (faktura.getIscizimena() == 0) {
            isMenaCheck.setChecked(false);
        } else {
            isMenaCheck.setChecked(true);
        }

        // Lists every tblMENA row except the one returned by getSysMena, ordered by _id;
        // SimpleCursorAdapter needs the _id column that SELECT * brings along.
        final Cursor constantsCursor = db.getReadableDatabase().rawQuery(
                "SELECT * FROM tblMENA WHERE _id NOT IN (" + db.getSysMena().getId() + ") ORDER BY _id",
                null);

        SpinnerAdapter adapter = new SimpleCursorAdapter(this.getActivity().getApplicationContext(),
                R.layout.row_mena, constantsCursor, new String[]{"mena"},
                new int[]{R.id.textView_row_mena_nazev});
        mena.setAdapter(adapter);

        // The id parameter here is the chosen row's _id and shadows the invoice id field, and the
        // chosen row's kurz replaces whatever is in skurz.
        mena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                skurz.setText(db.getMena(id).getKurz().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Preselects the invoice's stored row by matching item ids; if none matches, for example
        // when getCizimena names the excluded system row, the spinner keeps its first entry.
        for (int i = 0; i < mena.getCount(); i++) {
            long itemId = mena.getItemIdAtPosition(i);
            if (itemId == faktura.getCizimena()) {
                mena.setSelection(i);

                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.str_cizimena)).setView(addView)
                .setPositiveButton(getString(R.string.str_ulozit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // fall back to zero when the rate is not a valid number
                                try {
                                    // For example, an empty field throws here and is set to "0.0",
                                    // so the parse below yields 0.0 and cannot fail.
                                    Double.parseDouble(skurz.getText().toString());
                                } catch (Exception e) {
                                    skurz.setText("0.0");
                                }
                                // getSelectedItemId gives the _id of the chosen row, or
                                // AdapterView.INVALID_ROW_ID when the list is empty.
                                db.aktFakturaCiziMena(id, mena.getSelectedItemId(),
                                        Double.parseDouble(skurz.getText().toString()),
                                        isMenaCheck.isChecked());

                                // Refreshes so the rate and the three rows match what was just
                                // stored.
                                aktualizuj();
                            }

                        }).setNegativeButton(getString(R.string.str_zrusit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }

                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The cursor belongs to the dialog, so it is closed on any dismissal,
                        // whether the user saved or cancelled.
                        constantsCursor.close();
                    }
                });

        builder.show();
    }

    /**
     * Reads the invoice anew on each call rather than reusing faktura, so it picks up changes made
     * by other screens.
     */
    private void aktualizuj() {
        faktura = db.getFaktura(id);

        // The number is zero-padded to six digits after rada: rada "A" with cislo 42 shows
        // "A000042", and a longer number is printed in full.
        fakc.setText(faktura.getRada() + String.format("%06d", faktura.getCislo()));
        odberatel
                .setText(faktura.getKnazev() + ", " + faktura.getKjmeno() + ", " + faktura.getKmesto());
        datvyst.setText(faktura.getDatum());
        datsplat.setText(faktura.getSplatnost());
        varsym.setText(faktura.getVarsymbol());
        forma.setText(faktura.getForma());

        // %.2f rounds to two decimals in the default locale, so 1234.5 shows as 1234.50 or 1234,50
        // depending on the device.
        celkem.setText(String.format("%.2f", faktura.getCelkem()) + " " + menaSymbol);
        celkembez.setText(String.format("%.2f", faktura.getCelkembez()) + " " + menaSymbol);
        celkemdph.setText(String.format("%.2f", faktura.getCelkemdph()) + " " + menaSymbol);
        kurz.setText(faktura.getKurz().toString());
        // The symbol comes from the row named by getCizimena and is fetched even when the rows
        // below end up hidden.
        cizicelkem.setText(String.format("%.2f", faktura.getCizicelkem()) + " " +
                db.getMena(faktura.getCizimena()).getSymbol());

        // GONE, unlike INVISIBLE, frees the rows' space, and only iscizimena 0 hides them.
        if (faktura.getIscizimena() == 0) {
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);
        } else {
            row1.setVisibility(View.VISIBLE);
            row2.setVisibility(View.VISIBLE);
            row3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // db is null only while onActivityCreated has not run; otherwise, returning from another
        // screen reloads the invoice here.
        if (db != null) {
            aktualizuj();
        }

    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        // This can be called before onActivityCreated, when db is still null, and the refresh is
        // skipped then.
        if (visible) {
            if (db != null)
                aktualizuj();
        }
    }

}
