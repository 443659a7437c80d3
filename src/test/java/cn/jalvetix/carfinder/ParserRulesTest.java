/*
 * JVM tests of the XML reply parsers and two request builders, with no activity involved. parse
 * feeds a string through android.util.Xml to a SAX ContentHandler, which fills the adapter or
 * version object given to that parser's constructor; assertions then read that object. The rules
 * covered are the envelope's code, uid, version and trimmed message, element text kept to its own
 * element, defaults for absent fields, feedback success and the server's list order. Letter search
 * over city spellings and the URI and form fields of requests are covered as well.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.item.PayItem;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.item.ReplaceDriveServiceTypeItem;
import cn.jalvetix.carfinder.model.parser.CFCarModelCarDetailPricesParser;
import cn.jalvetix.carfinder.model.parser.CFCarVersionParser;
import cn.jalvetix.carfinder.model.parser.CFCityListParser;
import cn.jalvetix.carfinder.model.parser.CFCityVersionParser;
import cn.jalvetix.carfinder.model.param.CFCarModelSubmitOrderParams;
import cn.jalvetix.carfinder.model.param.CFFavAddParams;
import cn.jalvetix.carfinder.model.parser.CFFeedBackParser;
import cn.jalvetix.carfinder.model.parser.CFPayParamsParser;
import cn.jalvetix.carfinder.model.parser.CFReplaceDriveDriveRuleParser;
import cn.jalvetix.carfinder.model.parser.CFReplaceDriveServiceTypeParser;
import cn.jalvetix.carfinder.model.parser.FavParser;
import cn.jalvetix.carfinder.model.parser.adapter.CarVersion;
import cn.jalvetix.carfinder.model.parser.adapter.CityAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.CityVersion;
import cn.jalvetix.carfinder.model.parser.adapter.FavAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.ItemAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.PayAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveDriveRuleAdapter;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.ContentHandler;

import java.io.ByteArrayInputStream;

/** The request and reply rules the services rest on, with replies shaped as the backend sends them. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

	/**
	 * Encodes to UTF-8 bytes and declares the same encoding so Chinese text survives; any parse
	 * error propagates and fails the test.
	 */
	static void parse(String xml, ContentHandler parser) throws Exception {
		Xml.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), Xml.Encoding.UTF_8, parser);
	}

	@Test
	public void theEnvelopeGivesCodeUidVersionAndTheErrorMessage() throws Exception {
		CityVersion ok = new CityVersion();
		// A code 0 envelope yields code, uid and version from its attributes and leaves the error
		// description null.
		parse("<data code=\"0\" uid=\"100007\" version=\"20261201\"/>", new CFCityVersionParser(ok));
		assertEquals("0", ok.getCode());
		assertEquals("100007", ok.getUid());
		assertEquals("20261201", ok.getVersion());
		assertNull(ok.getErrorDescription());

		CityVersion refused = new CityVersion();
		// With a non-zero code the message is trimmed of surrounding spaces into the error
		// description, and no version is set.
		parse("<data code=\"1\"><message>  服务暂停  </message></data>", new CFCityVersionParser(refused));
		assertEquals("1", refused.getCode());
		assertEquals("服务暂停", refused.getErrorDescription());
		assertNull(refused.getVersion());
	}

	@Test
	public void theVersionReachesAnAdapterThatKeepsItsOwn() throws Exception {
		CityAdapter cities = new CityAdapter();
		parse("<data code=\"0\" version=\"v2\"><cityList count=\"1\"><city id=\"1\"><name>北京</name><spell>bei jing</spell>"
				+ "<hotIndex>1</hotIndex><latitude>39.9</latitude><longitude>116.4</longitude></city></cityList></data>",
				new CFCityListParser(cities));
		// The list parser passes the envelope's version on to the city adapter.
		assertEquals("v2", cities.getVersion());
		assertEquals("北京", cities.get(0).getName());

		CarVersion none = new CarVersion();
		// A car version reply without a version attribute yields an empty string, not null.
		parse("<data code=\"0\"/>", new CFCarVersionParser(none));
		assertEquals("", none.getVersion());
	}

	@Test
	public void eachElementReadsOnlyItsOwnText() throws Exception {
		FavAdapter favourites = new FavAdapter();
		// Indentation whitespace between elements must not leak into name or shortName.
		parse("<data code=\"0\">\n  <storeFavList count=\"1\">\n    <store id=\"S1\">\n      <name>朝阳门店</name>\n"
				+ "      <shortName>朝阳</shortName>\n    </store>\n  </storeFavList>\n</data>", new FavParser(favourites));
		assertEquals("朝阳门店", favourites.getStoreAdapter().get(0).getName());
		assertEquals("朝阳", favourites.getStoreAdapter().get(0).getShortName());

		ReplaceDriveDriveRuleAdapter rule = new ReplaceDriveDriveRuleAdapter();
		// An empty ruleName reads as an empty string, and ruleDesc keeps only its own text.
		parse("<data code=\"0\"><ruleId>3</ruleId><ruleName></ruleName><ruleDesc>条款</ruleDesc></data>", new CFReplaceDriveDriveRuleParser(rule));
		assertEquals("", rule.ruleName);
		assertEquals("条款", rule.ruleDesc);
	}

	@Test
	public void aQuoteKeepsTheModelIdApartFromTheMileageLimit() throws Exception {
		PriceAdapter prices = new PriceAdapter();
		parse("<data code=\"0\"><storeCarModel><storeId>S1</storeId><modelId>M1</modelId><rentPrice><item type=\"1\">"
				+ "<name>在线预付</name><value>128元/天</value><note>在线支付</note></item></rentPrice></storeCarModel></data>",
				new CFCarModelCarDetailPricesParser(prices));
		PriceItem quote = prices.get(0);
		// modelId becomes the quote's model id while the absent limit mileage stays null; the
		// item's type attribute becomes the price option id, and selected defaults to N.
		assertEquals("M1", quote.getModelId());
		assertNull(quote.getLimitMileage());
		assertEquals("1", quote.getRentPrice().get(0).getId());
		assertEquals("N", quote.getRentPrice().get(0).getSelected());
	}

	@Test
	public void feedbackSucceedsOnYOrOnCodeZeroWithoutAResult() throws Exception {
		// Y under code 0 succeeds, N under code 1 fails, and code 0 with no feedback element still
		// counts as success.
		CFFeedBackParser accepted = new CFFeedBackParser();
		parse("<data code=\"0\"><feedback>Y</feedback></data>", accepted);
		assertTrue(accepted.isFeedBackSuccess());
		CFFeedBackParser refused = new CFFeedBackParser();
		parse("<data code=\"1\"><message>内容不能为空</message><feedback>N</feedback></data>", refused);
		assertFalse(refused.isFeedBackSuccess());
		CFFeedBackParser bare = new CFFeedBackParser();
		parse("<data code=\"0\"/>", bare);
		assertTrue(bare.isFeedBackSuccess());
	}

	@Test
	public void serviceTypesKeepTheServersOrder() throws Exception {
		ItemAdapter<ReplaceDriveServiceTypeItem> types = new ItemAdapter<ReplaceDriveServiceTypeItem>();
		parse("<data code=\"0\"><serviceTypeList count=\"3\"><serviceType id=\"2\"><name>代驾</name></serviceType>"
				+ "<serviceType id=\"3\"><name>接机</name></serviceType><serviceType id=\"4\"><name>送机</name></serviceType>"
				+ "</serviceTypeList></data>", new CFReplaceDriveServiceTypeParser(types));
		// Three types are kept in document order: ids 2, 3 and 4.
		assertEquals(3, types.size());
		assertEquals("2", types.get(0).getId());
		assertEquals("接机", types.get(1).getName());
		assertEquals("4", types.get(2).getId());
	}

	@Test
	public void favouriteCarsKeepTheirNameAndPaymentArgumentsReachTheAdapter() throws Exception {
		FavAdapter favourites = new FavAdapter();
		parse("<data code=\"0\"><modelFavList count=\"1\"><carModel id=\"M1\"><modelName>大众朗逸</modelName>"
				+ "<seating>5</seating></carModel></modelFavList></data>", new FavParser(favourites));
		// In a favourite car, the modelName element becomes the item's name.
		assertEquals("大众朗逸", favourites.getCarAdapter().get(0).getName());

		PayAdapter payment = new PayAdapter();
		parse("<data code=\"0\"><arguments paymentChannel=\"2\"><token>T1</token><tradeNo>N1</tradeNo></arguments></data>",
				new CFPayParamsParser(payment));
		// The arguments element becomes one PaymentArguments entry holding its token and tradeNo.
		PayItem.PaymentArguments arguments = payment.get(0).getPaymentArgumentsList().get(0);
		assertEquals("T1", arguments.getToken());
		assertEquals("N1", arguments.getTradeNo());
	}

	@Test
	public void aLetterSearchPassesOverEmptySyllables() {
		CityAdapter cities = new CityAdapter();
		CityItem doubled = new CityItem();
		doubled.setSpell("bei  hai");
		CityItem beijing = new CityItem();
		beijing.setSpell("bei jing");
		cities.add(doubled);
		cities.add(beijing);
		// The double space in "bei  hai" leaves an empty syllable that is passed over, so its
		// initials are b and h; b matches both cities, while bj matches only "bei jing".
		assertEquals(2, cities.getCityByLetter("b").size());
		assertEquals(java.util.Arrays.asList(beijing), cities.getCityByLetter("bj"));
	}

	@Test
	public void requestsGoToTheirOwnUriWithEveryField() throws Exception {
		// The favourite-add request must target a URI ending in /cf/fav/add.
		assertTrue(new CFFavAddParams("7", "M1", "1").getHttpUriRequest().getURI().toString().endsWith("/cf/fav/add"));
		HttpPost submit = (HttpPost) new CFCarModelSubmitOrderParams("S1", "S1", "M1", "1", "2026-12-20 10:00", "2026-12-22 10:00",
				"1", "张三", "1", "1", "110101199003078031", "13800138000", null, null, "靠窗", "Y", "pw", "7", null, null)
				.getHttpUriRequest();
		// The form body is URL-decoded so the note, update_user_info and user_pwd fields can be
		// matched as plain text; the body doubles as the failure message.
		String body = java.net.URLDecoder.decode(EntityUtils.toString(submit.getEntity()), "UTF-8");
		assertTrue(body, body.contains("note=靠窗") && body.contains("update_user_info=Y") && body.contains("user_pwd=pw"));
	}
}
