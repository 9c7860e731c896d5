package com.weltedor.weltedor.ui.profilelist.list.util.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.weltedor.weltedor.model.profile.Profile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the order the user dragged the profiles into, as a comma-separated list of pids.
 */
public class PidOrderHelper {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("PID_ORDER_STORAGE", Context.MODE_PRIVATE);
    }

    /**
     * Stores pids in list order, e.g. pids 4, 9, 2 are stored as "4,9,2"; an empty list stores an
     * empty string.
     */
    public static void saveOrder(Context context, List<Profile> profiles) {
        StringBuilder order = new StringBuilder();
        for (Profile profile : profiles) {
            if (order.length() > 0) {
                order.append(',');
            }
            order.append(profile.getPid());
        }
        // apply writes in the background; the value can be read back right away.
        getPreferences(context).edit().putString("PID_ORDER", order.toString()).apply();
    }

    /**
     * Profiles in the saved order; those not in it yet (new ones) follow in the order given. A
     * null list gives an empty one.
     */
    public static List<Profile> sortByOrder(Context context, List<Profile> profiles) {
        List<Profile> sorted = new ArrayList<>();
        if (profiles == null) {
            return sorted;
        }
        List<Profile> rest = new ArrayList<>(profiles);
        // Each saved pid takes at most one profile; with duplicate pids, the later profiles fall
        // into the rest.
        for (String pid : getPreferences(context).getString("PID_ORDER", "").split(",")) {
            Iterator<Profile> iterator = rest.iterator();
            while (iterator.hasNext()) {
                Profile profile = iterator.next();
                // Pids are compared as text against the saved tokens.
                if (String.valueOf(profile.getPid()).equals(pid)) {
                    sorted.add(profile);
                    iterator.remove();
                    break;
                }
            }
        }
        // Profiles missing from the saved order keep their input order at the end.
        sorted.addAll(rest);
        return sorted;
    }

    @SuppressLint("ApplySharedPref")
    public static void resetOrder(Context context) {
        // commit writes before returning, so the cleared order is already stored when the caller
        // goes on.
        getPreferences(context).edit().clear().commit();
    }
}
