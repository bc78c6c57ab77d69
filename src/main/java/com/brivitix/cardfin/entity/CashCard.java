/*
 * Cash-bank card that is due on its statement date, with no grace period.
 */
package com.brivitix.cardfin.entity;

import java.util.Date;

public class CashCard extends Card {

	@Override
	public Date getDueDate() {
		return getStatementDate();
	}

	@Override
	public int getGracePeriod() {
		return 0;
	}

}
