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
	 * Returns a fresh factory on every call, and nothing is cached.
	 */
	public static ServiceFactory instant() {
		return new ServiceFactory();
	}
	
	private ServiceFactory() {

	}
	
	/**
	 * Maps a type code to a new service, and codes without a case, such as 7 or 10, give null.
	 * Each call builds a new instance, so task IDs and adapters are never shared between callers.
	 */
	public IService<?> createService(int serviceType){
		IService<?> service = null;
		switch (serviceType) {
		case 1:
			service = createCarService();
			break;
		case 2:
			service = createStoreService();
			break;
		case 3:
			service = createOrderService();
			break;
		case 4:
			service = createNoticeService();
			break;
		case 5:
			service = createUserService();
			break;
		case 6:
			service = createCommentService();
			break;
			
		case 8:
			service = createBasicSimpleService();
			break;
		case 9:
			service = createCityService();
			break;
		case 16:
			service = createPriceService();
			break;
		case 17:
			service = createPayService();
			break;
		case 18:
			service = createPromotionService();
			break;
		case 19:
			service = createActivityService();
			break;
		case 20:
			service = createAppService();
			break;
		}
		return service;
	}
	
	public IUploadService<?> createUploadService(int serviceType) {
		IUploadService<?> uploadService = null;
		switch (serviceType) {
		// Reuses the download-side builders: 258 gives an order service, 259 a comment service and
		// 257 a user service. Each is separate from any instance made by createService.
		case 258:
			uploadService = createOrderService();
			break;
			
		case 259:
			uploadService = createCommentService();
			break;
		case 257:
			uploadService = createUserService();
			break;
		}
		return uploadService;
	}
	
	
	
	private OrderService<OrderItem> createOrderService() {

		// The service classes are abstract, so each one is returned as an empty anonymous
		// subclass.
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
