/*
 * Main screen listing all cards with their dates, grace period and totals. fillData opens the
 * adapter, loads every card, turns each into a map of display values, sorts the maps by grace
 * period from longest to shortest and binds them to the rows, using a binder for the bank icon and
 * the add-spend button. The adapter is opened in onResume and fillData and closed in onPause.
 * Menus start the add, edit and spend screens with request codes, and onActivityResult reloads the
 * list when they return. queryBank is static so the editor activities can find or create a bank by
 * name with their own adapter.
 */
package com.brivitix.cardfin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brivitix.cardfin.entity.Bank;
import com.brivitix.cardfin.entity.Card;
import com.brivitix.cardfin.entity.SpendActivity;
import com.brivitix.core.app.ListActivityBase;
import com.brivitix.core.db.CommonDbAdapter;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CardListActivity extends ListActivityBase {

	private CommonDbAdapter datasource;

	/**
	 * Keys of each row map; the same keys name the columns in the SimpleAdapter from-array, so
	 * both must match.
	 */
	private static final String KEY_BANK = "bank";
	private static final String KEY_LONG_ID = "long_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_ST_DATE = "st_date";
	private static final String KEY_DUE_DATE = "due_date";
	private static final String KEY_TOTAL_COST = "total_cost";
	private static final String KEY_LAST_TOTAL_COST = "last_total_cost";
	private static final String KEY_GRACE_PERIOD = "grace_period";
	private static final String KEY_VALID_THROUGH = "valid_through";
	public static final String KEY_CARD_INST = "card_inst";

	/**
	 * Request codes that onActivityResult switches on to decide whether to reload.
	 */
	public static final int RC_ADD_CARD    = 1000;
	public static final int RC_ADD_SPEND   = 1001;
	public static final int RC_SPEND_LIST   = 1002;
	public static final int RC_EDIT_CARD   = 1003;
	public static final int RC_SHOW_SPEND_IN_MAP    = 1004;
	public static final int RC_SEL_LOCATION_IN_MAP  = 1005;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_list);

		// Starts the Umeng update check for the app.
		UmengUpdateAgent.update(this);

        datasource = new CommonDbAdapter(this);

        // fillData opens the adapter itself, so it can run here before onResume.
        fillData();

        registerForContextMenu(getListView());
	}

	private void fillData() {
		// Opened on every call, since fillData is run again after each change.
		datasource.open();
		Collection<Card> valuesCol = datasource.queryEntries(Card.class, null, null);

		ArrayList<HashMap<String, Object>> cardList = new ArrayList<HashMap<String, Object>>();

		// Four-digit year, two-digit month and day, separated by slashes.
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd");


		for(Card inst : valuesCol) {
			HashMap<String, Object> card = new HashMap<String, Object>();

			card.put(KEY_BANK, inst.getBank());
			card.put(KEY_NAME, inst.getName());
			card.put(KEY_LONG_ID, inst.getId());
			card.put(KEY_ST_DATE, df1.format(inst.getStatementDate()));
			card.put(KEY_DUE_DATE, df1.format(inst.getDueDate()));
			card.put(KEY_GRACE_PERIOD, inst.getGracePeriod());
			// Both totals are computed through the adapter, so it must be open at this point.
			card.put(KEY_TOTAL_COST, inst.getTotalCost(this.datasource));
			card.put(KEY_LAST_TOTAL_COST, inst.getLastTotalCost(this.datasource));
			card.put(KEY_VALID_THROUGH, inst.getValidThruDate());
			// The Card itself is kept in the map for the click handlers and the view binder.
			card.put(KEY_CARD_INST, inst);

			cardList.add(card);
		}

		Collections.sort(cardList, new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
				Card lCard = (Card) lhs.get(KEY_CARD_INST);
				Card rCard = (Card) rhs.get(KEY_CARD_INST);
				// Descending: a card with grace period 20 comes before one with 5, because 5 - 20
				// is negative for that pair.
				return  rCard.getGracePeriod() - lCard.getGracePeriod();
			}
		}); 

		// From-keys and view ids pair by index: KEY_BANK goes to the icon, KEY_CARD_INST to the
		// add-spend button, and the rest to text views.
		SimpleAdapter sa = new SimpleAdapter(this,
				cardList,
				R.layout.card_list_rowlayout,
				new String[] {KEY_BANK, 
						KEY_NAME, 
						KEY_ST_DATE, 
						KEY_DUE_DATE,
						KEY_GRACE_PERIOD,
						KEY_CARD_INST,
						KEY_LAST_TOTAL_COST,
						KEY_TOTAL_COST,
						KEY_VALID_THROUGH},
						new int[] {R.id.glIvNum,
						R.id.clTvName,
						R.id.clTvStDate,
						R.id.clTvDueDate,
						R.id.clTvGracePeriod,
						R.id.cl_btn_add_spend,
						R.id.clTvLastTotal,
						R.id.clTvTotal,
						R.id.clTvValidateDate
				});

		// Returning true means the view was handled here; false lets SimpleAdapter bind the value
		// as text.
		sa.setViewBinder(new SimpleAdapter.ViewBinder(){
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if(view.getId() == R.id.cl_btn_add_spend) {
					ImageView clBtnSpend = (ImageView)view;
					// data is the Card stored under KEY_CARD_INST; it is final so the click
					// listener can capture it.
					final Card inst = (Card)data;
					clBtnSpend.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent spendIntent = new Intent(CardListActivity.this, SpendActAddEditActivity.class);
							spendIntent.putExtra("card_id", inst.getId());
							CardListActivity.this.startActivityForResult(spendIntent, RC_ADD_SPEND);
						}
					});	
				} else if(view.getId() == R.id.glIvNum) {
					ImageView bankIv = (ImageView)view;							
					Bank bank = (Bank)data;
					// A null bank falls back to the common card icon.
					if(bank != null && bank.isCash()) {
						bankIv.setImageResource(R.drawable.ic_action_cashcard);
					} else {
						bankIv.setImageResource(R.drawable.ic_action_card_common);
					}
				}  else {
					return false;
				}
				return true;
			}});
		setListAdapter(sa);
	}


	@Override
	public void onResume() {
		datasource.open();
		super.onResume();
	}

	@Override
	public void onPause() {		
		datasource.close();
		super.onPause();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_add_card:
			Intent glIntent = new Intent(this, CardAddEditActivity.class);
			startActivityForResult(glIntent, RC_ADD_CARD);
			break;
		case R.id.item_add_cash_card:
			// Only one cash card is allowed: it counts as existing if the "cash" bank has at least
			// one card.
			boolean cardExists = false;
			// false keeps this lookup from creating the "cash" bank; addCashCard creates it when
			// needed.
			Bank cashBank = queryBank(datasource, "cash", false);
			if(cashBank != null) {
				List<Card>  cardList = datasource.queryEntries(Card.class,  new String[]{"bank_id"}, new String[]{"" + cashBank.getId()});
				if(cardList.size() > 0) {
					cardExists = true;
				} else {
					cardExists = false;
				}
			}
			
			if(!cardExists) {
				// The list is reloaded only when the insert worked.
				if(addCashCard()) {
					fillData();
				}
			} else {
				Toast.makeText(this, R.string.cash_card_already_exists,  Toast.LENGTH_LONG).show();
			}
			
		// The cash-card case falls through to here, which only breaks.
		default:
			break;
		}
		return true;
	}

	// when an item is clicked
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions follow the sorted list, so the item is the map built for the row that was
		// tapped.
		HashMap<String, Object> cardItem = (HashMap<String, Object>)getListAdapter().getItem(position);
		Card c = (Card)cardItem.get(KEY_CARD_INST);
		Intent spendIntent = new Intent(this, SpendActListActivity.class);
		spendIntent.putExtra("card_id", c.getId());
		startActivityForResult(spendIntent, RC_SPEND_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK each of the four request codes reloads the list; on RESULT_CANCELED only
		// the spend list does, so returning from it always refreshes.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case RC_ADD_CARD:
				fillData();
				break;
			case RC_ADD_SPEND:
				  fillData();
				break;
			case RC_SPEND_LIST:
				fillData();
				break;
			case RC_EDIT_CARD:
				fillData();
				break;
			default:
				break;
			}
		} else if(resultCode == RESULT_CANCELED) {
			switch(requestCode) {
			case RC_SPEND_LIST:
				fillData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater  i = getMenuInflater();
		i.inflate(R.menu.cardlist_popmenu, menu);
	}


	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		boolean value = true;

		//get the pos in list
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

	    // info.position indexes the same sorted list of maps.
	    HashMap<String, Object> cardItem = (HashMap<String, Object>)getListAdapter().getItem(info.position);

		Card c = (Card)cardItem.get(KEY_CARD_INST);
		final long cardId = c.getId();
		
		switch (item.getItemId()) {
		case R.id.cl_item_edit:
			editCard(cardId);
			break;
		case R.id.cl_item_delete:
			// The dialog cannot be cancelled by back, so the user must choose yes or no.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(String.format(getResources().getString(R.string.delete_card_comfirm), cardId))
	               .setCancelable(false)
	               .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   deleteCard(cardId);
	                   }
	               })
	               .setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();
			break;
		default:
			// Items not handled here go to the base class, whose result is returned.
			value = super.onContextItemSelected(item);
		}
		
		return value;
	}
	

	/**
	 * Deletes every spend activity with this card_id first, then the card, then reloads, so no
	 * spends are left pointing at a deleted card.
	 */
	private void deleteCard(long id) {
		Collection<SpendActivity> acts = datasource.queryEntries(SpendActivity.class, new String[]{"card_id"}, new String[] {"" + id});
		for(SpendActivity act : acts) {
			long actid = act.getId();
			datasource.removeEntry(SpendActivity.class, actid);
		}
		
		datasource.removeEntry(Card.class, id);
		
		fillData();
	}

	private void editCard(long id) {
		Intent glIntent = new Intent(this, CardAddEditActivity.class);
		glIntent.putExtra("_id", id);
		startActivityForResult(glIntent, RC_EDIT_CARD);
	}
	
	
	/**
	 * Adds a card named from the app's string resources, with statement day 1 and no valid-through
	 * date, in the "cash" bank. Returns false after a toast when the insert returns -1.
	 */
	public boolean addCashCard(){
		
		boolean ret = true;
        String cardName = getResources().getString(R.string.cash_card_name);
        String cardComment = getResources().getString(R.string.cash_card_comment);
        String validThrough = "";
        int stDay = 1;
        
    	Card newCard = new Card();
		newCard.setName(cardName);
		newCard.setNote(cardComment);
		newCard.setValidThruDate(validThrough);
		newCard.setStatementDay(stDay);
		
		//Make sure the "cash" bank entry exists.
		Bank bank = queryBank(datasource, "cash", true);
		newCard.setBank(bank);
		

		long newId = datasource.insertEntry(newCard);
		if(newId == -1) {
            Toast.makeText(this, R.string.add_card_failed, Toast.LENGTH_LONG).show();
            ret = false;
		}

		return ret;
		
	}
	
	/**
	 * Returns the first bank whose name equals bankName. If there is none and bCreateIfNotExists
	 * is true, a new Bank is inserted; if that insert fails it is still returned, without an id.
	 * With none found and the flag false, the result is null.
	 */
	public static Bank queryBank(CommonDbAdapter datasource, String bankName, boolean bCreateIfNotExists) {
		Bank bank = null;
		List<Bank>  banklist = datasource.queryEntries(Bank.class, new String[]{"name"}, new String[]{bankName});
		if(!banklist.isEmpty()) {
			bank = banklist.get(0);
		} else {
			if(bCreateIfNotExists) {
				//if not exists, add to db.
				bank = new Bank();
				bank.setName(bankName);
				long id = datasource.insertEntry(bank);
				if(id != -1) {
					// The long row id is narrowed to int, as Bank.setId takes it.
					bank.setId((int)id);
				}
			}
		}
		return bank;
	}

}
