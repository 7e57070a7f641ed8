/*
 * Key pairing a view id with its parent id. Equal when both match, and it hashes to 31 * value +
 * parentId, so 5 under 2 gives 157.
 */
package org.xutils.view;

final class ViewInfo {
    public int value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewInfo other = (ViewInfo) o;

        if (value != other.value) return false;
        return parentId == other.parentId;

    }

    @Override
    public int hashCode() {
        int result = value;
        result = 31 * result + parentId;
        return result;
    }
}
