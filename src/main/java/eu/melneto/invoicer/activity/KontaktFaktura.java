/*
 * Edits the customer details stored on one invoice. The invoice id arrives in the extra named by
 * IDfaktury. For an existing invoice, onCreate fills the form from the invoice's customer fields,
 * and the switch toggles the delivery-address block through dodSkryj. Saving builds a new contact
 * object from the form and passes it, with the invoice id, to addKontaktPick; the screen closes
 * only when the name check passes.
 */
package eu.melneto.invoicer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import eu.melneto.invoicer.R;
import eu.melneto.invoicer.database.DatabaseEngine;
import eu.melneto.invoicer.object.ObjFaktura;
import eu.melneto.invoicer.object.ObjKontakt;

public class KontaktFaktura extends AppCompatActivity {
	/**
	 * Key of the long extra carrying the invoice id; -1, which is also the value when it is
	 * absent, means there is no invoice to load.
	 */
	public final static String IDfaktury = "id";
	
	private EditText nazev;
	private EditText jmeno;
	private EditText email;
	private EditText ic;
	private EditText dic;
	private EditText ulice;
	private EditText mesto;
	private EditText psc;
	private EditText stat;
	private EditText dodname;
	private EditText dodUlice;
	private EditText dodMesto;
	private EditText dodPSC;
	private EditText dodStat;
	private EditText telefon;
	private EditText mobil;
	
	LinearLayout dodLayout;	
	private Switch dodSwitch;
	
	DatabaseEngine db = new DatabaseEngine(this);
	
	/**
	 * Used only as the source of the form values; saving builds a fresh contact instead of writing
	 * this object back.
	 */
	private ObjFaktura faktura = new ObjFaktura(); 				// objekt faktury
	
	long id;									// id dane faktury
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kontaktfaktura);
		
		Intent intent = getIntent();
		id = intent.getLongExtra(IDfaktury, -1);
		
		nazev = (EditText)this.findViewById(R.id.editText_act_konfak_nazev);
		jmeno = (EditText)this.findViewById(R.id.editText_act_konfak_jmeno);
		email = (EditText)this.findViewById(R.id.editText_act_konfak_email);
		ic = (EditText)this.findViewById(R.id.editText_act_konfak_ic);
		dic = (EditText)this.findViewById(R.id.editText_act_konfak_dic);
		ulice = (EditText)this.findViewById(R.id.editText_act_konfak_ulice);
		mesto = (EditText)this.findViewById(R.id.editText_act_konfak_mesto);
		psc = (EditText)this.findViewById(R.id.editText_act_konfak_psc);
		stat = (EditText)this.findViewById(R.id.editText_act_konfak_state);
		dodSwitch = (Switch)this.findViewById(R.id.switch_act_konfak_dodaci);
		dodname = (EditText)this.findViewById(R.id.editText_act_konfak_dodName);
		dodUlice = (EditText)this.findViewById(R.id.editText_act_konfak_dodUlice);
		dodMesto = (EditText)this.findViewById(R.id.editText_act_konfak_dodMesto);
		dodPSC = (EditText)this.findViewById(R.id.editText_act_konfak_dodpsc);
		dodStat = (EditText)this.findViewById(R.id.editText_act_konfak_dodState);
		telefon = (EditText)this.findViewById(R.id.editText_act_konfak_telefon);
		mobil = (EditText)this.findViewById(R.id.editText_act_konfak_mobil);
		
		dodLayout = (LinearLayout)this.findViewById(R.id.linearlay_act_konfak_dod_linearlayDodaci);
		
		// Hooked before loading so setChecked below updates the block when the state changes; the
		// explicit dodSkryj call that follows covers the case where the state does not change.
		dodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            dodSkryj();
	        }
	    });
		
		// With no invoice id every field stays empty.
		if(id != -1){			// Faktura existuje
			// Nacteni faktury
			faktura = db.getFaktura(id);
			
			// vyplneni udaju o kontaktu
			nazev.setText(faktura.getKnazev().toString());
			jmeno.setText(faktura.getKjmeno().toString());
			email.setText(faktura.getKemail());
			ic.setText(faktura.getKic().toString());
			dic.setText(faktura.getKdic().toString());
			ulice.setText(faktura.getKulice().toString());
			mesto.setText(faktura.getKmesto().toString());
			psc.setText(faktura.getKpsc().toString());
			stat.setText(faktura.getKstate().toString());
			
			// Both states are set explicitly, so the switch reflects the stored value whatever the
			// layout's default.
			if(faktura.getKdodaci() == 1)	// jedna se o dodaci adresu
				dodSwitch.setChecked(true);
			else							// dodaci adresa je stejna
			{
				dodSwitch.setChecked(false);
			}		

			dodSkryj();
			
			// nastaveni "skryvaciho" layoutu
			dodname.setText(faktura.getKdodName().toString());
			dodUlice.setText(faktura.getKdodUlice().toString());
			dodMesto.setText(faktura.getKdodMesto().toString());
			dodPSC.setText(faktura.getKdodPsc().toString());
			dodStat.setText(faktura.getKdodState().toString());
			telefon.setText(faktura.getKtelefon().toString());
			mobil.setText(faktura.getKmobil().toString());
		}

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void dodSkryj()
	{
		if(dodSwitch.isChecked())
			dodLayout.setVisibility(View.VISIBLE);
		else
			dodLayout.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_uloz, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.action_uloz:
			if (aktualizujKontakt())
				finish();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Returns false, with an error on the name field, when the name is blank or only spaces;
	 * otherwise hands the contact to addKontaktPick and returns true.
	 */
	public boolean aktualizujKontakt() {
		boolean validated = true;
		// A fresh object on each call, so no value from an earlier attempt carries over.
		ObjKontakt kontakt = new ObjKontakt();

		if (nazev.getText().toString().trim().length() == 0) {
			nazev.setError(getString(R.string.str_nesmibytprazdne));
			validated = false;
		}
		else
			kontakt.setNazev(nazev.getText().toString());

        // This form has no external-id field, so the value is always -1 here, the same value the
        // contact form stores for an empty one.
        kontakt.setExtid(-1);
		kontakt.setJmeno(jmeno.getText().toString());
		kontakt.setEmail(email.getText().toString());
		kontakt.setIc(ic.getText().toString());
		kontakt.setDic(dic.getText().toString());
		kontakt.setUlice(ulice.getText().toString());
		kontakt.setMesto(mesto.getText().toString());
		kontakt.setPsc(psc.getText().toString());
		kontakt.setState(stat.getText().toString());

		// 1 for on and 0 for off, the same values onCreate compares against getKdodaci.
		if (dodSwitch.isChecked())
			kontakt.setDodaci(1);
		else
			kontakt.setDodaci(0);

		kontakt.setDodName(dodname.getText().toString());
		kontakt.setDodUlice(dodUlice.getText().toString());
		kontakt.setDodMesto(dodMesto.getText().toString());
		kontakt.setDodPSC(dodPSC.getText().toString());
		kontakt.setDodState(dodStat.getText().toString());
		kontakt.setTelefon(telefon.getText().toString());
		kontakt.setMobil(mobil.getText().toString());

		// prazdny nazev: neukladat a nechat formular otevreny
		if (!validated)
			return false;

        // The invoice id from the intent goes along with the contact; a screen opened without an
        // id passes -1.
        db.addKontaktPick(id, kontakt);

        return true;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database helper created as a field initialiser.
        db.close();
    }
}
