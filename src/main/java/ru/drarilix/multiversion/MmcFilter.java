package ru.drarilix.multiversion;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Only the name is tested; dir is ignored.
 */
public final class MmcFilter implements FilenameFilter {

    private final int filterType;

    /**
     * @param filterType Тип фильтра. 0 и 1 - имена вида mmc*, остальные - имена вида mmc*:*
     */
    public MmcFilter(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (this.filterType) {
            case 0:
                // "mmc1" passes; "mmc" and "mmc1:2" do not.
                return name.matches("mmc\\w+$");
            case 1:
                return name.matches("mmc\\w+$");
            case 2:
                // Types 2 and up, and negative types: "mmcA:B" passes, "mmcA" does not.
                return name.matches("mmc\\w+:\\w+$");
            default:
                return name.matches("mmc\\w+:\\w+$");
        }
    }

}
