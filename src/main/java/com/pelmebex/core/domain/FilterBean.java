/*
 * Three-level filter description. A named FilterBean holds TypeBean entries, each TypeBean holds
 * SubtypeBean entries, and each SubtypeBean holds a list of column strings. Every level has plain
 * accessors, and its toString includes the child list, so printing the root prints the whole tree.
 */
package com.pelmebex.core.domain;

import java.util.List;

public class FilterBean {
    private String name;
    /**
     * Stored and returned by reference with no copy, and null until setTypes is called.
     */
    private List<TypeBean> types;

    public void setName(String name) {
        this.name = name;
    }

    public List<TypeBean> getTypes() {
        return types;
    }

    public void setTypes(List<TypeBean> types) {
        this.types = types;
    }

    @Override
    public String toString() {
        // The types list is printed under the label "type".
        return "FilterBean{" +
               "name='" + name + '\'' +
               ", type=" + types +
               '}';
    }

    /**
     * One filter category with a name, key, readme text and its subtypes. It is static, so it can
     * be created without a FilterBean instance.
     */
    public static class TypeBean {
        private String name;
        private String key;
        private String readme;
        private List<SubtypeBean> subtypes;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getReadme() {
            return readme;
        }

        public void setReadme(String readme) {
            this.readme = readme;
        }

        public List<SubtypeBean> getSubtypes() {
            return subtypes;
        }

        public void setSubtypes(List<SubtypeBean> subtypes) {
            this.subtypes = subtypes;
        }

        @Override
        public String toString() {
            return "TypeBean{" +
                   "name='" + name + '\'' +
                   ", key='" + key + '\'' +
                   ", readme='" + readme + '\'' +
                   ", subtype=" + subtypes +
                   '}';
        }

        /**
         * Leaf of the filter tree: a name, a key and a list of column strings.
         */
        public static class SubtypeBean {
            private String name;
            private String key;
            private List<String> column;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public List<String> getColumn() {
                return column;
            }

            public void setColumn(List<String> column) {
                this.column = column;
            }

            @Override
            public String toString() {
                return "SubtypeBean{" +
                       "name='" + name + '\'' +
                       ", key='" + key + '\'' +
                       ", column=" + column +
                       '}';
            }
        }
    }
}
