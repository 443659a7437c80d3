/*
 * Holds the form state for booking a car with a driver: service type, passenger count, rental days
 * or hours, pick-up and drop-off areas, passenger details, invoice and airport extras. Most fields
 * are public strings that default to "0" as a not-yet-filled marker. A few values sit behind
 * accessors because they are stored in a shifted or mirrored form. Picker indexes are stored plus
 * one, and the invoice flag is kept both as a boolean and as a "1"/"0" string. After changing the
 * service type, call clearDayOrHour so that days and hours agree with it.
 */
package cn.jalvetix.carfinder.model.item;

public class ReplaceDriveSearchReplaceItem extends Item{
	public String venderId;
	public String venderName;//奔驰、一号专车
	public String modelId; //选中的车型id
	public String cityId;
	
	//服务类型和车型
	private String serviceType_id = "0";//服务类型id 0.立即用车 1.包小时 2.包日 3.接机 4.送机
	
	//参数1：
	private int passengerCountValue = 1;//乘车人数

	// 用车类型 --- 用车天数或用车小时
	private int days_value = 1;
	/**
	 * Kept as a string, where "0" means unused for the current service type; clearDayOrHour puts
	 * back "5" when switching to hourly.
	 */
	private String hours_value = "5";
	
	//参数2：
	//上车地点
	public String getOntime; // 上车时间
	public String getOnArea_id = "0";// 上车区域id
	public String getOnArea_detail = "0";// 上车区域纯文字
	public String geton_longitude = "0"; //上车地点经度
	public String geton_latitude = "0"; //上车地点纬度
	
	//参数3：
	public String getOffArea_id = "0";// 到达区域id
	public String getOffArea_detail = "0";// 到达区域纯文字
	public String getoff_longitude = "0"; //下车地点经度
	public String getoff_latitude = "0"; //下车地点纬度
	
	//参数4：
	public boolean isSelfUseCar = true;//是否是本人用车
	//true-本人用车：客户以司机的身份代叫车，客户就是司机；
	//false-代已选车型下单：客户代第三方下单，客户帮助他人叫车
	
	//参数5：
	private boolean isNeedInvoice = true; // 是否需要发票
	
	//先默认个0，如果是代下单，请填写*****
	//最后订单params
	public String payerName = "0";// 乘车人
	public String payerSex = "0";// 乘车人性别 2，女  1，男
	public String payerCellPhone = "0";// 乘车人手机号
		
	public String passengerName = "0";// 订单人
	public String passengerSex = "0";// 订单人 2，女  1，男
	public String passengerCellPhone = "0";// 乘车人手机号
		
	/**
	 * String form of isNeedInvoice that goes into the order; its default "1" matches the default
	 * true.
	 */
	public String needInvoice = "1";//是否需要发票1或者0 = true或者false
	public String invoiceHead = "0";//发票抬头
	public String invoiceMailAddress = "0";// 邮寄地址
	public String memo = "0";// 备注
	
	public String getOffTime; // 下车时间
	public String getOnCity_id;// 上车城市id
	public String getOnArea_id_4_airport = "0";// 上车区域id
	public String getOnArea_detail_4_airport = "0";// 上车区域纯文字
	public String getOffCity_id; //下车城市id
	public String getOffArea_id_4_airport = "0";// 到达区域id
	public String getOffArea_detail_4_airport = "0";// 到达区域纯文字
	public String flightCode = "0"; //航班号
	
	public String needPickBrand = "N";//是否需要接机牌Y/N
	public String pickBrandContent = "0";//接机牌内容
	
    public String luggageCount = "0";//  行李件数,如4x24吋、5小件
    
    public boolean isAcceptLicense = false;//是否接受服务条款
	
	
	/**
	 * Updates the boolean and its string form together; assigning needInvoice directly would leave
	 * getNeedInvoice reporting the old value.
	 */
	public void setNeedInvoice(boolean is){
		isNeedInvoice = is;
		if(is == true){
			this.needInvoice  = "1";
		}else{
			this.needInvoice  = "0";
		}
	}

	public boolean getNeedInvoice(){
		return isNeedInvoice;
	}
	
	public void setServiceTypeId(String typeId){
		this.serviceType_id = typeId;
	}
	
	public String getServiceTypeId(){
		return this.serviceType_id;
	}
	
	/**
	 * Makes days and hours fit serviceType_id. Hourly sets days to 0 and brings back 5 hours if
	 * hours were "0". Daily keeps at least one day and sets hours to "0". Both airport types zero
	 * both values. Type "0" or any other id leaves them untouched. Example: going from daily (days
	 * 3, hours "0") to "1" gives days 0 and hours "5".
	 */
	public void clearDayOrHour(){
		if ("1".equals(serviceType_id)) {
			days_value = 0;
			if("0".equals(hours_value)){
				hours_value = "5";
			}
		}else if ("2".equals(serviceType_id)) {
			if(days_value == 0){
				days_value = 1;
			}
			hours_value = "0";
		}else if ("3".equals(serviceType_id) || "4".equals(serviceType_id)) {
			days_value = 0;
			hours_value = "0";
		}
	}
	
	/**
	 * serviceType_id can be null after setServiceTypeId(null), so the null check comes first.
	 */
	public boolean isAirportServiceType(){
		return serviceType_id != null && (serviceType_id.equals("3")
				|| serviceType_id.equals("4"));
	}
	
	/**
	 * Takes a zero-based picker index and stores the day count, so index 2 stores 3 days.
	 */
	public void setRentDaysValue(int index){
		this.days_value = index + 1;
	}
	
	public int getRentDaysValue(){
		return days_value;
	}
	
	/**
	 * Inverse of setRentDaysValue, clamped at 0 because clearDayOrHour can set days to 0; days 0
	 * and days 1 both give index 0.
	 */
	public int getRentDaysIndex(){
		return days_value - 1 >= 0 ? days_value - 1 : 0;
	}
	
	public String getRentDaysString(){
		return String.valueOf(days_value);
	}
	
	public void setRentHours(String value){
		this.hours_value = value;
	}
	
	public String getRentHours(){
		return hours_value;
	}
	
	/**
	 * The argument is a zero-based index stored plus one. getPassengerCountValue returns the index
	 * and getPassengerCountString returns the actual count, so the default 1 gives index 0 and
	 * "1".
	 */
	public void setPassengerCountValue(int value){
		this.passengerCountValue = value + 1;
	}
	public int getPassengerCountValue(){
		return passengerCountValue - 1;
	}
	public String getPassengerCountString(){
		return String.valueOf(passengerCountValue);
	}
	
	/**
	 * Resets only the area ids and texts, for both ordinary and airport trips; coordinates, city
	 * ids and times keep their values.
	 */
	public void clearOnOffArea(){
		this.getOffArea_detail = "0";
		this.getOffArea_detail_4_airport = "0";
		this.getOffArea_id = "0";
		this.getOffArea_id_4_airport = "0";
		this.getOnArea_detail = "0";
		this.getOnArea_detail_4_airport = "0";
		this.getOnArea_id = "0";
		this.getOnArea_id_4_airport = "0";
	}
}
