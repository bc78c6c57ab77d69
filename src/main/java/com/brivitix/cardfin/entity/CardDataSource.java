/*
 * Declares an empty class with no fields or methods.
 */
package com.brivitix.cardfin.entity;

public class CardDataSource
{
}
