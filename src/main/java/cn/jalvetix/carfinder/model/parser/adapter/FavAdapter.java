/*
 * Result of a favourites parse: holds the car-model list and the store list that FavParser hands
 * over as each list element closes. Either getter returns null if its list never appeared.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

public class FavAdapter extends DefaultBasicAdapter{
 
    private StoreAdapter mStoreAdapter;
    private CarModelAdapter mCarAdapter;
    
    public CarModelAdapter getCarAdapter() {
        return mCarAdapter;
    }
    public void setCarAdapter(CarModelAdapter carAdapter) {
        this.mCarAdapter = carAdapter;
    }
    public StoreAdapter getStoreAdapter() {
        return mStoreAdapter;
    }
    public void setStoreAdapter(StoreAdapter storeAdapter) {
        this.mStoreAdapter = storeAdapter;
    }
    
}
