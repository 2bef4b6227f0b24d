/*
 * Holds a list of groups that starts empty instead of null.
 */
package com.solveren.im.entry;

import java.util.ArrayList;
import java.util.List;

public class GroupList {

	public List<SEIMGroup> groups = new ArrayList<SEIMGroup>();

}
