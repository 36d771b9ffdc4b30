/* Stand-in for the array map under this name: androidx.collection.ArrayMap does the work. */
package b.d;

import androidx.collection.ArrayMap;

public class a_2<K, V> extends ArrayMap<K, V> {
}
