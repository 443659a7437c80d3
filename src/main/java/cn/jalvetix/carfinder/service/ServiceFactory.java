/*
 * Builds service objects by integer type code, making a fresh anonymous subclass of the matching
 * service class on every call. createService handles the download-side codes, and
 * createUploadService handles the upload codes with the same private builders. No instance is
 * cached, so each call yields a service with its own adapter and task IDs.
 */
package cn.jalvetix.carfinder.service;

import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.CommentItem;
import cn.jalvetix.carfinder.model.item.NoticeItem;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.item.Promotion;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.item.User;

public class ServiceFactory {
	/**
	 * Returns a new factory each time. The factory holds no state, so any instance behaves the
	 * same.
	 */
	public static ServiceFactory instant() {
		return new ServiceFactory();
	}
	
	private ServiceFactory() {

	}
	
	/**
	 * Returns null when serviceType matches none of the case labels, so callers must check the
	 * result before use.
	 */
	public IService<?> createService(int serviceType){
		IService<?> service = null;
		switch (serviceType) {
		case IService.CAR:
			service = createCarService();
			break;
		case IService.STORE:
			service = createStoreService();
			break;
		case IService.ORDER:
			service = createOrderService();
			break;
		case IService.NOTICE:
			service = createNoticeService();
			break;
		case IService.USER:
			service = createUserService();
			break;
		case IService.COMMENT:
			service = createCommentService();
			break;
			
		case IService.SIMPLE:
			service = createBasicSimpleService();
			break;
		case IService.CITY:
			service = createCityService();
			break;
		case IService.PRICE:
			service = createPriceService();
			break;
		case IService.PAY:
			service = createPayService();
			break;
		case IService.PROMOTION:
			service = createPromotionService();
			break;
		case IService.ACTIVITY:
			service = createActivityService();
			break;
		case IService.APP:
			service = createAppService();
			break;
		}
		return service;
	}
	
	/**
	 * Handles only three codes; any other value returns null. Each built object is assigned to
	 * IUploadService<?>, so for this to compile those classes must implement it.
	 */
	public IUploadService<?> createUploadService(int serviceType) {
		IUploadService<?> uploadService = null;
		switch (serviceType) {
		// Reuses the download-side builders. Each is separate from any instance made by
		// createService.
		case IUploadService.ORDER:
			uploadService = createOrderService();
			break;
			
		case IUploadService.COMMENT:
			uploadService = createCommentService();
			break;
		case IUploadService.USER:
			uploadService = createUserService();
			break;
		}
		return uploadService;
	}
	
	
	
	private OrderService<OrderItem> createOrderService() {

		// OrderService is abstract and cannot be created directly, so an empty anonymous subclass
		// is made.
		return new OrderService<OrderItem>() {
		};
	}
	
	private CarService<CarItem> createCarService() {

		return new CarService<CarItem>() {
		};
	}

	private NoticeService<NoticeItem> createNoticeService() {
		return new NoticeService<NoticeItem>() {
		};
	}

	private PromotionService<Promotion> createPromotionService() {

		return new PromotionService<Promotion>() {
		};
	}

	private StoreService<StoreItem> createStoreService() {

		return new StoreService<StoreItem>() {
		};
	}

	private UserService<User> createUserService() {

		return new UserService<User>() {
		};
	}

	private CommentService<CommentItem> createCommentService() {
		return new CommentService<CommentItem>() {
		};
	}
	
	private BasicSimpleService createBasicSimpleService() {
		return new BasicSimpleService() {
		};
	}

	private CityService createCityService() {

		return new CityService() {
		};
	}

	/**
	 * Created as a raw type, so no item type is fixed for this instance.
	 */
	private PriceService createPriceService() {

		return new PriceService() {
		};
	}

	private PayService createPayService() {

		return new PayService() {
		};
	}
	
	private ActivityService createActivityService() {

		return new ActivityService() {

		};
	}

    private AppService createAppService() {
		return new AppService() {

		};
	}
}
