/*
 * Stores a multi-select preference as one string rather than a string set. persistStringSet joins
 * the chosen values with "|". getPersistedStringSet splits that string back through splitValues,
 * so the writer and reader always agree on the separator. Other code reads the stored value with
 * getString and splitValues.
 */
package info.seltanex.dev.lobowiki.components;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * MultiSelectListPreference that stores its chosen values as one "|"-joined String under its key,
 * so they can be read with getString.
 */
public class FixedMultiSelectListPreference extends MultiSelectListPreference {

	public FixedMultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The pipe is escaped because String.split takes a regular expression. split drops trailing
	 * empty strings, so "fr|de|" gives [fr, de], while "" gives [""].
	 */
	public static String[] splitValues(String joined) {
		return joined.split("\\|");
	}

	@Override
	public boolean persistStringSet(Set<String> values) {
		return persistString(TextUtils.join("|", values));
	}

	@Override
	public Set<String> getPersistedStringSet(Set<String> defaultReturnValue) {
		// A null default tells "nothing stored yet" apart from a stored empty selection, which
		// comes back as "".
		String joined = getPersistedString(null);
		if (joined == null)
			return defaultReturnValue;
		Set<String> values = new HashSet<String>(Arrays.asList(splitValues(joined)));
		// Removes the lone "" that splitting an empty stored string yields. With it, an empty
		// selection saved as "" reads back as an empty set rather than a set holding "".
		values.remove("");
		return values;
	}
}
