/*
 * Builds a tree of fixed-size Object arrays, one level per dimension, and stores values at its
 * leaves by an index path.
 */
package unnamed;

/**
 * A multidimensional array of objects.
 */
public final class MultiArray {
    private byte dimensions = 0;
    private Object[] elements;

    public MultiArray(int[] dims) {
        init(dims);
    }

    private void init(int[] dims) {
        this.dimensions = (byte)dims.length;
        // dims must be non-empty. For example, {2, 3} gives an outer array of 2 MultiArrays that
        // each hold 3 elements.
        int n = dims[0];

        if (this.dimensions > 1) {
            int[] subDims = new int[this.dimensions - 1];
            System.arraycopy(dims, 1, subDims, 0, this.dimensions - 1);
            this.elements = new Object[n];

            for (int i = 0; i < this.elements.length; i++) {
                this.elements[i] = new MultiArray(subDims);
            }
        }
        else {
            this.elements = new Object[n];
        }
    }

    public final void set(int[] dims, Object value) {
        MultiArray current = this;
        // Each index descends one level until a one-dimensional array is reached, and there it
        // stores value. set({1, 2}, v) on a {2, 3} array puts v at element 2 of child 1.
        for (int i = 0; i < dims.length; i++) {
            if (current.dimensions == 1) {
                current.elements[dims[i]] = value;
            }
            else {
                MultiArray array = (MultiArray)current.elements[dims[i]];
                current = array;
            }
        }
    }

    public final String toString() {
        return new StringBuffer().append("Array[").append(this.elements.length).append("]").toString();
    }
}
