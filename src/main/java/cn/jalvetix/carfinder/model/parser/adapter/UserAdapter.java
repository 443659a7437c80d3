/*
 * Counted list of User objects with name and id lookups.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.User;

public class UserAdapter extends ItemAdapter<User>{
    
}
