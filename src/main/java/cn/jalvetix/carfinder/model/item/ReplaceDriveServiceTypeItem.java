package cn.jalvetix.carfinder.model.item;

/**
 * A chauffeur service type: id 1/2 hours or days, 3 airport pick-up, 4 see-off.
 */
public class ReplaceDriveServiceTypeItem extends Item {

}
