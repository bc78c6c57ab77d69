/*
 * Lists the spends stored for one card, chosen by the card_id extra, and lets the user add a spend
 * through the spend editor, delete one after a confirmation, or open one on the map screen.
 * fillData asks the database adapter for rows whose card_id column matches and turns each into a
 * map. The SimpleAdapter binds three of its values to the row views, and the entity itself is kept
 * under a fourth key so getSpend can recover it by list position. The list is rebuilt after a
 * successful add result and after each confirmed delete.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brivitix.cardfin.entity.SpendActivity;
import com.brivitix.core.app.ListActivityBase;
import com.brivitix.core.db.CommonDbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The spends of the card given by the "card_id" extra, with shortcuts to add a spend, delete one
 * and show one on the map.
 */
public class SpendActListActivity extends ListActivityBase {

	/**
	 * Created once in onCreate and shared by fillData, the delete confirmation and the lifecycle
	 * callbacks.
	 */
	private CommonDbAdapter datasource;
	/**
	 * Read once from the intent; -1 when the launching intent carries no card_id extra.
	 */
	private long cardId;

	/**
	 * Keys of each row map. The first three are bound to row views by their position in the
	 * SimpleAdapter's from and to arrays; KEY_SPEND_INST is not shown and only serves getSpend.
	 */
	private static final String KEY_ACT_DATE_TIME = "act_date_time";
	private static final String KEY_TITLE = "title";
	private static final String KEY_TOTAL_COST = "total_cost";
	private static final String KEY_SPEND_INST = "spend_inst";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spend_act_list);

		cardId = getIntent().getLongExtra("card_id", -1);

		datasource = new CommonDbAdapter(this);

		// Loads the rows now; later reloads come only from onActivityResult and from the delete
		// confirmation.
		fillData();

		registerForContextMenu(getListView());
	}

	/**
	 * Rebuilds the whole list from the database after every add or delete.
	 */
	private void fillData() {
		// fillData is first reached from onCreate, before onResume has opened the adapter, so it
		// opens it itself.
		datasource.open();
		// Filters on the card_id column with the id passed as text, e.g. card 7 gives the argument
		// "7"; rows keep the order queryEntries returns.
		List<SpendActivity> values = datasource.queryEntries(SpendActivity.class,
				new String[]{SpendActivity.TD_CN.card_id}, new String[]{"" + cardId});

		ArrayList<HashMap<String, Object>> spendList = new ArrayList<HashMap<String, Object>>();

		for(SpendActivity inst : values) {
			HashMap<String, Object> spend = new HashMap<String, Object>();

			spend.put(KEY_ACT_DATE_TIME, inst.getActDateTime());
			spend.put(KEY_TITLE, inst.getTitle());
			spend.put(KEY_TOTAL_COST, inst.getTotalCost());
			// The whole entity rides along unbound, so a tapped or long-pressed row yields the
			// full object with its id, not just the shown texts.
			spend.put(KEY_SPEND_INST, inst);

			spendList.add(spend);
		}

		// Date/time goes to slTvActDateTime, title to slTvTitle and cost to slTvTotalCost, matched
		// by array position; the float cost shows in its string form, e.g. 8.0.
		SimpleAdapter sa = new SimpleAdapter(this,
				spendList,
				R.layout.spend_act_list_rowlayout,
				new String[] {KEY_ACT_DATE_TIME, KEY_TITLE, KEY_TOTAL_COST},
				new int[] {R.id.slTvActDateTime, R.id.slTvTitle, R.id.slTvTotalCost});
		// Setting a new adapter replaces every row, so positions afterwards refer to the freshly
		// loaded spends.
		setListAdapter(sa);
	}

	@Override
	public void onResume() {
		// The adapter is open while the activity is in the foreground and closed on pause.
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
		inflater.inflate(R.menu.spend_act_list_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Hands this list's card id to the editor and uses CardListActivity's request code, which
		// onActivityResult checks to decide on a reload.
		case R.id.item_add_spend:
			Intent spendIntent = new Intent(this, SpendActAddEditActivity.class);
			spendIntent.putExtra("card_id", cardId);
			startActivityForResult(spendIntent, CardListActivity.RC_ADD_SPEND);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The map screen gets only the spend's id under "_id" and loads the rest itself.
		Intent mapIntent = new Intent(this, SpendActLocationMapActivity.class);
		mapIntent.putExtra("_id", getSpend(position).getId());
		startActivityForResult(mapIntent, CardListActivity.RC_SHOW_SPEND_IN_MAP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK answer to the add request reloads; results from the map screen or a
		// cancelled editor leave the rows as they are.
		if(resultCode == RESULT_OK && requestCode == CardListActivity.RC_ADD_SPEND) {
			fillData();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.spend_act_list_popmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info carries the position of the long-pressed row, used below to find its
		// spend.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.sl_item_delete:
			// The id is read before the dialog opens and captured as final, so a later Yes deletes
			// the row that was long-pressed.
			final long spendId = getSpend(info.position).getId();
			// As the card delete: only yes or no closes the confirmation.
			new AlertDialog.Builder(this)
				.setMessage(R.string.delete_spending_confirm)
				.setCancelable(false)
				.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Deletes by id and rebuilds the list; with no spends left, the screen
						// falls back to its empty view.
						datasource.removeEntry(SpendActivity.class, spendId);
						fillData();
					}
				})
				.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// No only closes the dialog; nothing is deleted.
						dialog.cancel();
					}
				})
				.show();
			return true;
		default:
			// Items other than delete go to the default handling.
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Works only because every adapter item is a map built in fillData; the position must lie
	 * within the current list.
	 */
	private SpendActivity getSpend(int position) {
		HashMap<String, Object> spendItem = (HashMap<String, Object>) getListAdapter().getItem(position);
		return (SpendActivity) spendItem.get(KEY_SPEND_INST);
	}
}
