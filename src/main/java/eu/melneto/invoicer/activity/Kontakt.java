/*
 * Edits one contact record or creates a new one. The record id comes from the intent extra named
 * by IDzaznamu; -1, which is also the value when the extra is absent, means a new contact.
 * onCreate binds every field and, for an existing id, loads the contact into them, while the
 * switch shows or hides the delivery-address block through dodSkryj. The save action runs
 * aktualizujKontakt, which copies all fields into kontakt, checks the name and external id, and
 * writes through aktKontakt or addKontakt; the screen closes only when that returns true.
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
import eu.melneto.invoicer.object.ObjKontakt;

public class Kontakt extends AppCompatActivity {
	/**
	 * Key of the long extra that carries the contact id.
	 */
	public final static String IDzaznamu = "id";
	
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
    private EditText pozn;
	/**
	 * Block holding the delivery-address fields, visible only while dodSwitch is on.
	 */
	LinearLayout dodLayout;
    private EditText extid;
	
	private Switch dodSwitch;
	
	/**
	 * Created as a field initialiser with the activity as context, and closed in onDestroy.
	 */
	DatabaseEngine db = new DatabaseEngine(this);
	
	private ObjKontakt kontakt = new ObjKontakt(); 				// objekt kontaktu, pokud je zvolen kontakt tzn. id != -1 pak je naplněn kontaktem
	
	long id;									// id daneho kontaktu v databazi
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kontakt);
		
		Intent intent = getIntent();
		id = intent.getLongExtra(IDzaznamu, -1);
		
		nazev = (EditText)this.findViewById(R.id.editText_act_kon_nazev);
		jmeno = (EditText)this.findViewById(R.id.editText_act_kon_jmeno);
		email = (EditText)this.findViewById(R.id.editText_act_kon_email);
		ic = (EditText)this.findViewById(R.id.editText_act_kon_ic);
		dic = (EditText)this.findViewById(R.id.editText_act_kon_dic);
		ulice = (EditText)this.findViewById(R.id.editText_act_kon_ulice);
		mesto = (EditText)this.findViewById(R.id.editText_act_kon_mesto);
		psc = (EditText)this.findViewById(R.id.editText_act_kon_psc);
		stat = (EditText)this.findViewById(R.id.editText_act_kon_state);
		dodSwitch = (Switch)this.findViewById(R.id.switch_act_kon_dodaci);
		dodname = (EditText)this.findViewById(R.id.editText_act_kon_dodName);
		dodUlice = (EditText)this.findViewById(R.id.editText_act_kon_dodUlice);
		dodMesto = (EditText)this.findViewById(R.id.editText_act_kon_dodMesto);
		dodPSC = (EditText)this.findViewById(R.id.editText_act_kon_dodpsc);
		dodStat = (EditText)this.findViewById(R.id.editText_act_kon_dodState);
		telefon = (EditText)this.findViewById(R.id.editText_act_kon_telefon);
		mobil = (EditText)this.findViewById(R.id.editText_act_kon_mobil);
        pozn = (EditText)this.findViewById(R.id.editText_act_kon_pozn);
        extid = (EditText)this.findViewById(R.id.editText_act_kon_extId);

		dodLayout = (LinearLayout)this.findViewById(R.id.linearlay_act_kon_dod_linearlayDodaci);
		
		// Hooked before the record is loaded, so the setChecked call below also runs dodSkryj
		// through this listener when it changes the state.
		dodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            dodSkryj();
	        }
	    });
		
		if(id != -1)							// jedna se o vlastni zaznam
		{
			// nacteni kontaktu podle id
			kontakt = db.getKontakt(id);
			
			// vyplneni udaju o kontaktu
			nazev.setText(kontakt.getNazev().toString());
			jmeno.setText(kontakt.getJmeno().toString());
			email.setText(kontakt.getEmail().toString());
			ic.setText(kontakt.getIc().toString());
			dic.setText(kontakt.getDic().toString());
			ulice.setText(kontakt.getUlice().toString());
			mesto.setText(kontakt.getMesto().toString());
			psc.setText(kontakt.getPsc().toString());
			stat.setText(kontakt.getState().toString());
			
			if(kontakt.getDodaci() == 1)	// jedna se o dodaci adresu
				dodSwitch.setChecked(true);

			// Needed when the switch stays off: no change fires the listener, so the block's
			// visibility is set here directly.
			dodSkryj();
			
			// nastaveni "skryvaciho" layoutu
			dodname.setText(kontakt.getDodName().toString());
			dodUlice.setText(kontakt.getDodUlice().toString());
			dodMesto.setText(kontakt.getDodMesto().toString());
			dodPSC.setText(kontakt.getDodPSC().toString());
			dodStat.setText(kontakt.getDodState().toString());
			telefon.setText(kontakt.getTelefon().toString());
			mobil.setText(kontakt.getMobil().toString());
            pozn.setText(kontakt.getPozn());
            // String.valueOf writes the number as digits, so a stored -1 appears as -1 in the
            // field.
            extid.setText(String.valueOf(kontakt.getExtid()));
		}

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden block takes no space in the form.
	 */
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
			// On a failed check the screen stays open, so the errors set on the fields remain
			// visible.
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
	 * Returns true only when both checks pass and the record was handed to the database, and false
	 * after marking a failing field with setError. kontakt is filled from every field even when a
	 * check fails, but nothing is written in that case.
	 */
	public boolean aktualizujKontakt() {
		boolean res = true;
		boolean validated = true;

		// A name of only spaces counts as empty; a valid name is stored as typed, untrimmed.
		if (nazev.getText().toString().trim().length() == 0) {
			nazev.setError(getString(R.string.str_nesmibytprazdne));
			validated = false;
		}
		else
			kontakt.setNazev(nazev.getText().toString());

		// An empty external id maps to -1; digits such as 42 are stored as 42, while text like abc
		// or a number past the int range makes parseInt throw and marks the field.
		if(extid.getText().toString().trim().length() == 0)
			kontakt.setExtid(-1);
        else {
			try {
				kontakt.setExtid(Integer.parseInt(extid.getText().toString()));
			}
			catch (Exception ex) {
				validated = false;
				extid.setError(getString(R.string.str_zadejtecislomensi999mil));
			}
		}

		kontakt.setJmeno(jmeno.getText().toString());
		kontakt.setEmail(email.getText().toString());
		kontakt.setIc(ic.getText().toString());
		kontakt.setDic(dic.getText().toString());
		kontakt.setUlice(ulice.getText().toString());
		kontakt.setMesto(mesto.getText().toString());
		kontakt.setPsc(psc.getText().toString());
		kontakt.setState(stat.getText().toString());

		// The switch is stored as 1 for on and 0 for off, the values onCreate compares against
		// getDodaci.
		if (dodSwitch.isChecked())
			kontakt.setDodaci(1);
		else
			kontakt.setDodaci(0);

		// Delivery fields are stored even when the switch is off, so their hidden text is kept.
		kontakt.setDodName(dodname.getText().toString());
		kontakt.setDodUlice(dodUlice.getText().toString());
		kontakt.setDodMesto(dodMesto.getText().toString());
		kontakt.setDodPSC(dodPSC.getText().toString());
		kontakt.setDodState(dodStat.getText().toString());
		kontakt.setTelefon(telefon.getText().toString());
		kontakt.setMobil(mobil.getText().toString());
        kontakt.setPozn(pozn.getText().toString());

		if (validated) {
			// The intent's id picks the call: -1 goes to addKontakt, any other id to aktKontakt.
			if (id != -1) // existujici kontakt, aktualizovat
				db.aktKontakt(kontakt);
			else
				db.addKontakt(kontakt);
		} else
			res = false;

		return res;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }
}
