/*
 * Orders CategoryVO objects by ascending zip size using explicit comparisons instead of
 * subtraction; any other element type fails the casts with ClassCastException.
 */
package unnamed;

import com.cysaro.dronalite.vo.CategoryVO;

import java.util.Comparator;

final class CategoryZipSizeComparator implements Comparator {
    CategoryZipSizeComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        CategoryVO svo1 = (CategoryVO) o1;
        CategoryVO svo2 = (CategoryVO) o2;
        if (svo1.getZipSize() < svo2.getZipSize()) {
            return -1;
        }
        if (svo1.getZipSize() > svo2.getZipSize()) {
            return 1;
        }
        return 0;
    }
}
