/*
 * Builds the promotion-list request; the promotion_version key is added only for a non-null
 * version, so a null argument leaves just the uri key.
 */
package cn.jalvetix.carfinder.model.param;

public class CFPromotionListParams extends CFHttpParams {

	public CFPromotionListParams(String promotion_version) {
		setParam("uri", "/cf/common/promotionList");
		if(promotion_version != null) {
			setParam("promotion_version", promotion_version);
		}
	}

}
