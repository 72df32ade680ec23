/*
 * Combines an optional date filter with any number of category filters. getFilterNames lists their
 * names, date first, and both filter kinds are ordered through the shared IFilter comparison.
 */
package com.privodex.quintadolagoapp.Models;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

public class FilterModel {

    private DateFilter date;
    private CategoryFilter[] categories;

    /**
     * Calling with no category filters stores an empty array; an explicit null array is also
     * handled by getFilterNames.
     */
    public FilterModel(DateFilter date, CategoryFilter... categories) {
        this.date = date;
        this.categories = categories;
    }

    public DateFilter getDateFilter() {
        return date;
    }

    public CategoryFilter[] getCategoryFilters() {
        return categories;
    }

    public List<String> getFilterNames() {
        List<String> filterNames = new LinkedList<>();
        if (date != null) {
            filterNames.add(date.getName());
        }
        if (categories != null && categories.length > 0) {
            for (IFilter f : categories) {
                filterNames.add(f.getName());
            }
        }
        return filterNames;
    }

    public static class DateFilter implements IFilter {

        private String name;
        private int offset;

        public DateFilter(@NonNull String name, int offset) {
            this.name = name;
            this.offset = offset;
        }

        @Override
        public String getName() {
            return name;
        }

        public int getOffset() {
            return offset;
        }

        @Override
        public int compareTo(@NonNull IFilter another) {
            if (another instanceof DateFilter) {
                return this.offset - ((DateFilter) another).offset;
            }
            return name.compareTo(another.getName());
        }
    }

    public static class CategoryFilter implements IFilter {

        private String name;
        private String tag;

        public CategoryFilter(@NonNull String name, @NonNull String tag) {
            this.name = name;
            this.tag = tag;
        }

        @Override
        public String getName() {
            return name;
        }

        public String getTag() {
            return tag;
        }

        @Override
        public int compareTo(@NonNull IFilter another) {
            return getName().compareTo(another.getName());
        }
    }

    /**
     * Common naming and ordering contract for both filter kinds.
     */
    public interface IFilter extends Comparable<IFilter> {
        String getName();
    }
}
