/*
 * Builds integer lookup tables from a BitSource of set positions and size() listed values. The
 * largest value, from maxValue, bounds the tables; each public method walks positions from 0 with
 * isSet. For set positions {1, 2, 4}, the skip, prefix and run tables are [0, 2, 3], [0, 1, 2, 2,
 * 3] and [0, 2, 2, 2, 3].
 */
package app.adconfig;

import java.util.Arrays;

public class BitRunIndex {

    /**
     * The same instance is returned for an empty source by all three tables, so callers must not
     * write to it.
     */
    private static final int[] EMPTY_INTS = new int[]{0};

    private BitSource source;

    public BitRunIndex(BitSource source) {
        this.source = source;
    }

    /**
     * @param pos which index the run starts
     * @return the length of run
     */
    private int countRun(int pos) {
        int count = 0;
        while (source.isSet(pos)) {
            count++;
            pos++;
        }
        return count;
    }

    private int maxValue() {
        int result = -1;
        for (int i = 0; i < source.size(); i++) {
            result = Math.max(source.valueAt(i), result);
        }
        return result;
    }

    /**
     * @return a array that [index] = the number of not set that previous index
     */
    public int[] getSkipMapping() {
        int max = maxValue();
        if(max == -1){
            return EMPTY_INTS;
        }
        // For {1, 2, 4} with size 3, length is 4 - 3 + 2 = 3.
        int length = max - source.size() + 2;
        int[] result = new int[length];
        int skip = 0;
        int next = 0;
        // Entry i is the number of set positions before the i-th unset position.
        for (int i = 0; i < length;) {
            if (!source.isSet(next)) {
                result[i] = skip;
                i++;
            }else {
                skip++;
            }
            next++;
        }
        return result;
    }

    /**
     * @return a array that [index] = the list will be set before the index
     */
    public int[] getPrefixCounts() {
        int count = 0;
        int max = maxValue();
        if(max == -1){
            return EMPTY_INTS;
        }
        max += 1;
        int[] result = new int[max];
        for (int i = 0; i < max; i++) {
            // Inclusive: entry i counts the set positions from 0 through i.
            count += source.isSet(i) ? 1 : 0;
            result[i] = count;
        }
        return result;
    }

    public int[] getRunOffsets(){
        int count = 0;
        int index = 0;
        int max = maxValue();
        if(max == -1){
            return EMPTY_INTS;
        }
        max += 1;
        int[] result = new int[max];
        while (index < result.length){
            if(!source.isSet(index)){
                result[index] = count;
                index++;
            }else {
                // Each position in a run gets the running total including that run.
                int runLength = countRun(index);
                count += runLength;
                Arrays.fill(result, index, index + runLength, count);
                index += runLength;
            }
        }
        return result;
    }

    public interface BitSource{

        boolean isSet(int index);

        int size();

        int valueAt(int index);

    }
}
