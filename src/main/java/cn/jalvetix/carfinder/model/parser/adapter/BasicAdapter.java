/*
 * Generic list holder filled by the parsers. It tolerates a null list: size then reports 0, get
 * returns null, and the next add creates a new list before appending.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import java.util.ArrayList;
import java.util.List;

public class BasicAdapter<E> extends DefaultBasicAdapter {

    List<E> list = new ArrayList<E>();

    public void initList() {
        list = new ArrayList<E>();
    }

    public int size() {
        return this.list == null ? 0 : list.size();
    }

    public E get(int position) {
        return this.list == null ? null : list.get(position);
    }

    public void add(E object) {
        if (this.list == null) {
            list = new ArrayList<E>();
        }
        list.add(object);
    }

    public List<E> getList() {
        return list;
    }

    public void setList(List<E> list) {
        this.list = list;
    }

}
