/*
 * Empty base class that passes the BaseColumns column names on to both message contracts.
 */
package com.solveren.im.provider;

import android.provider.BaseColumns;

public class ProviderBaseColumns implements BaseColumns {
}
