// Stand-in for the contact picker library com.dino.contract, which no registry serves.
package com.dino.contract;

/**
 * One picked person: id and display name.
 */
public class SortModel {

    public String id;
    public String name;

    public SortModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
