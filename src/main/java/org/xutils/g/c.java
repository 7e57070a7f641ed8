package org.xutils.g;

/**
 * Pairs a view id with a parent id. Two instances with equal pairs are equal and hash alike.
 */
final class c {
    public int a;
    public int b;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        c other = (c) o;

        if (a != other.a) return false;
        return b == other.b;

    }

    @Override
    public int hashCode() {
        int result = a;
        result = 31 * result + b;
        return result;
    }
}
