/*
 * Counted list of CarItem with lookups, plus a model id string kept beside the list.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.CarItem;

public class CarModelAdapter extends ItemAdapter<CarItem>{
	
	String modelId;
	
	public String getModelId() {
		return modelId;
	}
	
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
}
