/*
 * Maps an IItemDao type code to a new DAO, each an anonymous subclass of the matching abstract
 * class; codes without a case, such as USER_TYPE and PAY_TYPE, yield null. instant returns a fresh
 * factory on each call, and it is the only way to get one since the constructor is private.
 */
package cn.jalvetix.carfinder.model.dao;

public class DaoFactory {

	public static DaoFactory instant() {
		return new DaoFactory();
	}

	private DaoFactory() {

	}

	public IItemDao createItemDao(int daoType) {
		IItemDao dao = null;
		switch (daoType) {
		case IItemDao.CAR_TYPE:
			dao = createCarDao();
			break;

		case IItemDao.STORE_TYPE:
			dao = createStoreDao();
			break;

		case IItemDao.ORDER_TYPE:
			dao = createOrderDao();
			break;

		case IItemDao.NOTICE_TYPE:
			dao = createNoticeDao();
			break;
		case IItemDao.CITY_TYPE:
			dao = createCityDao();
			break;
			
		case IItemDao.PROMOTION_TYPE:
			dao = createPromotionDao();

		default:
			break;
		}
		return dao;
	}

	private OrderDao createOrderDao() {
		return new OrderDao() {
		};
	}

	private CarDao createCarDao() {
		return new CarDao() {
		};
	}

	private StoreDao createStoreDao() {
		return new StoreDao() {
		};
	}

	private NoticeDao createNoticeDao() {
		return new NoticeDao() {
		};
	}

	private CityDao createCityDao() {
		return new CityDao() {
		};
	}

	private PromotionDao createPromotionDao() {
		return new PromotionDao() {
		};
	}
}
