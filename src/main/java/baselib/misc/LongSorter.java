package baselib.misc;

/**
 * Provides a quicksort implementation
 * for longs.
 */
public final class LongSorter {

	private static int stackCapacity = 1024;
	private static int[] stack = new int[stackCapacity];

	public static int insertionThreshold = 10;
	public static boolean insertionSortEnabled = true;


	/**
	 * Performs a non-recursive quicksort that leaves ranges no larger than the
	 * insertion threshold unsorted, then finishes with an insertion sort.
	 * This implementation performs median-of-three pivot selection.
	 */
	private static void quickSortRange(long[] a, int l, int r) {
		
		int top = -1;

		// Return if zero or one element left
		if(r <= l)
			return;

		// Push starting left and right index
		stack[++top] = l;
		stack[++top] = r;

		while(top > 0) {
			// Pop right and left indexes
			r = stack[top--];
			l = stack[top--];
			int i = l + 1;
			int j = r;
			int u = (l + r) >> 1;
			int m;

			// Median-of-three pivot selection
			if(a[i] > a[j]) {
				if(a[i] <= a[u]) {
					m = i;
				} else if(a[j] <= a[u]) {
					m = u;
				} else {
					m = j;
				}
			} else {
				if(a[j] > a[u]) {
					if(a[i] <= a[u]) {
						m = u;
					} else {
						m = i;
					}
				} else {
					m = j;
				}
			}

			// Swap median to end (pivot)
			long temp = a[m];
			a[m] = a[j];
			a[j] = temp;

			long p = a[j];

			i = l - 1;

			// Left/right partition scheme
			while(true) {
				while(a[++i] < p);
				while(j != 0 && a[--j] > p);

				temp = a[i];
				a[i] = a[j];
				a[j] = temp;

				if(i >= j) {
					break;
				}
			}

			temp = a[j];
			a[j] = a[i];
			a[i] = a[r];
			a[r] = temp;

			// Push left partition left and right indexes if
			// larger than threshold
			if(i - l > insertionThreshold) {
				stack[++top] = l;
				stack[++top] = i - 1;
			}

			// Push right partition left and right indexes if
			// larger than threshold
			if(r - i > insertionThreshold) {
				stack[++top] = i + 1;
				stack[++top] = r;
			}
		}

		if(insertionSortEnabled) {
			insertionSortRange(a, 0, a.length - 1);
		}

		return;
	}


	/**
	 * Insertion sort between left and right indexes, inclusive.
	 */
	private static void insertionSortRange(long[] a, int l, int r) {
		for(int i = l + 1; i <= r; i++) {
			for(int j = i; j > l && a[j] < a[j - 1]; j--) {
				long temp = a[j];
				a[j] = a[j - 1];
				a[j - 1] = temp;
			}
		}
	}


	/**
	 * Sorts the array of longs in ascending order.
	 */
	public static void sort(long[] a) {
		quickSortRange(a, 0, a.length - 1);
	}

}
