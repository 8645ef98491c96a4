/*
 * Wraps the app's server calls behind one shared object: each request method fills a new
 * RequestSpec (request code, URL from UrlBuilder or a configured address, query map or body,
 * listener, optional parser) and passes it to the inherited dispatch. Where a ResponseParser is
 * set, it turns the root JSONObject into typed objects, mostly via DataParser, and several parsers
 * also write the raw JSON to CacheManager or replace static state in LotteryConfigLoader,
 * AdConfigManager or PreferenceHelper. Calls that act for the logged-in user attach
 * User.getCurrent() and set urlEncryptionMethod to 1 together. Two parsers read
 * LotteryConfigLoader.rankInfos when the response arrives, so that map must already hold the
 * lottery key by then. The two login getters return signed URL strings instead of dispatching.
 */
package com.pelmebex.core.datahandler;

import android.text.TextUtils;

import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.common.lotteryopen.LotteryIssueResults;
import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trendv2.TrendItem;
import com.pelmebex.common.trendv2.TrendRow2;
import com.pelmebex.common.trendv2.TrendCell.CellClickListener;
import com.pelmebex.core.domain.NewsItem;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.push.PushCenter;
import com.pelmebex.rank.dom.CodedEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields beyond the shared instance, and each method creates its own RequestSpec,
 * so no request state carries over from one call to the next.
 */
public class ApiRequester extends RequestDispatcher
{	
	/**
	 * Created eagerly when the class loads, so getInstance needs no lazy check and returns the
	 * same object on every call.
	 */
	private static final ApiRequester sInstance = new ApiRequester();

	public static ApiRequester getInstance()
	{
		return sInstance;
	}

	/**
	 * Sends nothing when rankMap is null or empty, and in that case the listener is never called.
	 * lotteryKey is the only query parameter; rankMap is only used by the parser.
	 */
	public void loadRankLanding(final int requestCode , 
			ResponseListener l, final String lotteryKey, final HashMap<String, CodedEntry> rankMap)
	{
		if (rankMap!=null && rankMap.size()>0)
		{
			String url = UrlBuilder.getInstance().buildHostUrl("v2/rank/landing");
			RequestSpec spec = new RequestSpec();
			spec.requestCode=requestCode;
			spec.url = url;
			spec.parameter = AppUtil.mapOf("lottery_key", lotteryKey);
			spec.responseListener = l;
			// The anonymous parser reads rankMap when the response arrives, which is why the
			// parameter is final; parseHomeData gets both the root object and that map.
			spec.responseParser = new ResponseParser(){
				@Override
				public Object parse(Object result) throws JSONException {
					return DataParser.parseHomeData((JSONObject)result, rankMap);
				}};
			dispatch(spec);	
		}
	}
	
	/**
	 * Sends the caller's data string as the raw body (String.getBytes uses the default charset)
	 * while lottery_key stays a URL parameter. The current user is attached with
	 * urlEncryptionMethod 1, so the call is meant to be made while logged in.
	 */
	public void publishMasterV2(final int requestCode , ResponseListener l, 
			final String lotteryKey, final String data)
	{
		String url = UrlBuilder.getInstance().buildHostUrl("v2/master/publish");
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.requestMethod=1;
		spec.responseListener = l;
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod=1;
		spec.postBody = data.getBytes();
		spec.parameter = AppUtil.mapOf("lottery_key", lotteryKey);
		dispatch(spec);
	}
	
	/**
	 * Same request shape as publishMasterV2 (raw data body, lottery_key parameter, current user);
	 * the only difference is the v3 path.
	 */
	public void publishMasterV3(final int requestCode , ResponseListener l, 
			final String lotteryKey, final String data)
	{
		String url = UrlBuilder.getInstance().buildHostUrl("v3/master/publish");
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.requestMethod=1;
		spec.responseListener = l;
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod=1;
		spec.postBody = data.getBytes();
		spec.parameter = AppUtil.mapOf("lottery_key", lotteryKey);
		dispatch(spec);
	}
	
	/**
	 * Pages through the current user's predictions: start and countPerRequest are sent as decimal
	 * strings, e.g. start 40 and count 20 become "40" and "20". The response is parsed by
	 * parseCreateTimeIssues.
	 */
	public void loadMyPredictions(final int requestCode , ResponseListener l, final String lotteryKey, final int start,
			int countPerRequest					 
	)
	{
		String url = UrlBuilder.getInstance().buildHostUrl("v2/master/myprediction");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parseCreateTimeIssues((JSONObject)result);
			}};
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod=1;	
		spec.parameter = AppUtil.mapOf("lottery_key",lotteryKey,"start", String.valueOf(start),"count", String.valueOf(countPerRequest));
		dispatch(spec);
	}
	
    public void loadPredictionDetail(final int requestCode, ResponseListener l, 
    		final String masterId,
    		final String lotteryKey,
    		final String issue,
    		 boolean mRankPredictionDetail  
    		){
		String url=UrlBuilder.getInstance().buildHostUrl("v3/rank/predictiondetail");
		// The map starts with lottery_key and master_id so the optional issue can be added to it
		// afterwards.
		HashMap<String, String> map=AppUtil.mapOf("lottery_key",lotteryKey,"master_id", masterId);
		// An empty or null issue leaves the key out of the request entirely instead of sending an
		// empty value.
		if(!TextUtils.isEmpty(issue))
		{
			map.put("issue", issue);
		}
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		// The lookup in LotteryConfigLoader.rankInfos happens when the response is parsed, not
		// when the request is built, so the entry for lotteryKey has to be present at that later
		// moment.
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parseRankPage((JSONObject)result, LotteryConfigLoader.rankInfos.get(lotteryKey).entries);
			}};
		spec.parameter = map;
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod=1;	
		dispatch(spec);
	}
        
	/**
	 * maxId goes out through Integer.toString and issueCount through String.valueOf; both give the
	 * same decimal text, e.g. 0 becomes "0".
	 */
	public void loadRecentPredictions(final int requestCode , ResponseListener l,
			int maxId, String lotteryKey, String masterId, int issueCount, String category, 
			final HashMap<String, CodedEntry> rankMap)
	{
		String url = UrlBuilder.getInstance().buildHostUrl("v2/rank/recentprediction");
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		// This parser uses only the response; the result is whatever parsePredictionSummary builds
		// from the root object.
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parsePredictionSummary((JSONObject)result);
			}};
		spec.parameter = AppUtil.mapOf("max_id", Integer.toString(maxId), "master_id",masterId, "category", category, "lottery_key", lotteryKey,
				"issue_count",String.valueOf(issueCount));
		dispatch(spec);
	}	
	
	
	public void loadRecentResults(final int requestCode , ResponseListener l, final String lotteryKey, 
			String masterId, int countPerRequest, String category)
	{
		String url = UrlBuilder.getInstance().buildHostUrl("v2/rank/recentresult");
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		// This endpoint takes the category under selected_category, unlike loadPredictionData and
		// recordMasterView, which use the key category.
		spec.parameter = AppUtil.mapOf("master_id", masterId, "selected_category", category,"lottery_key", lotteryKey,
				"issue_count", String.valueOf(countPerRequest));
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parseNumberPredictions((JSONObject)result);
			}};
		dispatch(spec);
	}
	
	/**
	 * lotteryKey is not sent to the server here; it is used only in the parser to pick the rank
	 * entries for this lottery.
	 */
	public void loadPredictionData(final int requestCode , ResponseListener l, final String lotteryKey,
			String masterId, String issue, String category)
	{
		String url = UrlBuilder.getInstance().buildHostUrl("v2/rank/predictiondata");
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.parameter = AppUtil.mapOf("master_id", masterId, "category", category,"issue", issue);
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) {
				// The prediction sits under the "data" member of the root; optJSONObject returns
				// null when that member is missing or isn't an object, and that null is handed on
				// to parsePrediction.
				JSONObject obj = ((JSONObject)result).optJSONObject("data");
				return DataParser.parsePrediction(obj, LotteryConfigLoader.rankInfos.get(lotteryKey).entries);
			}};
		dispatch(spec);
	}

	public void loadRankPage(final int requestCode, ResponseListener l, 
			final String lotteryKey, final String rankCategory,
			final String rankPositionContainer,
			final String orderBy, final int start,
			final int countPerRequest,			
				boolean bPredicted)
	{
		// Built with master_type first; when rankPositionContainer is empty the map is rebuilt
		// below without that key. Example: start 20, count 10, order "x" gives start=20, count=10,
		// order_by=x.
		HashMap<String, String> parm = AppUtil.mapOf("start", Integer.toString(start),
				"count", Integer.toString(countPerRequest),
				"master_type" , rankPositionContainer,
				"order_by", orderBy);
		if(TextUtils.isEmpty(rankPositionContainer))
		{
			parm =  AppUtil.mapOf("start", Integer.toString(start),
					"count", Integer.toString(countPerRequest),	
					"order_by", orderBy);
		}
		// Applied after the choice between the two maps, so has_predicted=1 is added whether or
		// not master_type is present.
		if(bPredicted)
		{
			parm.put("has_predicted", "1");
		}
		String url="";
		
		// The three keys listed here go to the v2 rank path and every other key to v3;
		// rankCategory is passed to buildHostUrl as the second argument in both cases.
		if("shuangseqiu".equals(lotteryKey)||"daletou".equals(lotteryKey)||"fucai3d".equals(lotteryKey)){
			url=UrlBuilder.getInstance().buildHostUrl("v2/rank/rank", rankCategory);
		}else{
			url = UrlBuilder.getInstance().buildHostUrl("v3/rank/rank", rankCategory);
		}
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.parameter = parm;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parseRankEntries((JSONObject)result);
			}};		
		dispatch(spec);
	}

	/**
	 * listType 1 selects the buy list and 0 the sale list; the parser branches on the same
	 * captured listType, so the path and the parse step always match.
	 */
	public void loadTopList(final int requestCode , ResponseListener l,final int listType) {
		String url="";
		if (listType==1) {
			url=UrlBuilder.getInstance().buildHostUrl("v5/toplist/buylist");	
		}else if (listType==0) {
			url=UrlBuilder.getInstance().buildHostUrl("v5/toplist/salelist");
		}
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				// For any listType other than 0 or 1 the parser hands back the unparsed root
				// object.
				Object object = result;
				if (listType==1) {
					object = DataParser.parseRankUsers((JSONObject)result);
				}else if (listType==0) {
					object = DataParser.parseSpecialists((JSONObject)result);
				}
				return object;
			}};
		dispatch(spec);	
	}	
	
	/**
	 * Signed with the current user (urlEncryptionMethod 1) and sends no parameters, so the server
	 * tells which user from the signed request itself.
	 */
	public void loadUserDesc(final int requestCode, ResponseListener l)
	{
		String url = UrlBuilder.getInstance().buildHostUrl("v5/userinfo/userdesc");
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod=1;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parseDescription((JSONObject)result);
			}};	
		dispatch(spec);
	}
	
	/**
	 * Same request shape as loadUserDesc, with the label path and parseLabel instead.
	 */
	public void loadUserLabel(final int requestCode, ResponseListener l)
	{
		String url = UrlBuilder.getInstance().buildHostUrl("v5/userinfo/userlabel");
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod=1;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parseLabel((JSONObject)result);
			}};	
		dispatch(spec);
	}
	
	public void loadMasterInfo(final int requestCode , ResponseListener l, final String masterId)
	{
		// The master's id is sent under the key id, not master_id as in the other rank calls.
		HashMap<String, String> parm = AppUtil.mapOf("id", masterId);
		
		String url = UrlBuilder.getInstance().buildHostUrl("v2/rank/masterinfo");
		RequestSpec spec = new RequestSpec();
		spec.parameter = parm;
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parseSpecialistDetail((JSONObject)result);
			}};		
		dispatch(spec);
	}
	
	/**
	 * rankMap is captured by the parser and passed to parsePredictionPage along with the root
	 * object; the request itself carries issue, lottery_key and master_id and is signed with the
	 * current user.
	 */
	public void loadIssuePredictions(final int requestCode , ResponseListener l,
			final HashMap<String,CodedEntry> rankMap,
			String lotteryKey,
			String masterId,
			String issue)
	{
		String url = UrlBuilder.getInstance().buildHostUrl("v2/rank/issueprediction");
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parsePredictionPage((JSONObject)result, rankMap);
			}};
			spec.parameter = AppUtil.mapOf("issue", issue,"lottery_key",lotteryKey,"master_id",masterId);
			spec.user = User.getCurrent();
			spec.urlEncryptionMethod=1;
			dispatch(spec);	
	}
	
	/**
	 * Uses requestMethod 1 but puts the values in the parameter map instead of a postBody. No
	 * parser is set, so the listener receives the result without a parse step.
	 */
	public void recordMasterView(final int requestCode , ResponseListener l,String masterId, String category){
		
		String url = UrlBuilder.getInstance().buildHostUrl("v2/rank/views");
		RequestSpec spec = new RequestSpec();
		spec.requestMethod=1;
		spec.requestCode=requestCode;
		spec.parameter = AppUtil.mapOf("master_id", masterId, "category", category);
		spec.url = url;
		spec.responseListener = l;
		dispatch(spec);

	}
	
	public void loadLatestLotteryNums(final int requestCode , final ResponseListener l,final HashMap<String, LotteryConfig> configs){
		
		// url is final because the parser reuses it as the cache key; the false argument is passed
		// through to buildSecureUrl as in the other list endpoints.
		final String url = UrlBuilder.getInstance().buildSecureUrl(false,"v6/lotterynums/latest/all");
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return parseBody(result);
			}  
			
			// Writes the raw JSON to the cache under the request URL only when
			// parseRegionalLotteries returned a map, so a failed parse never overwrites an earlier
			// good copy.
			public HashMap<String, ArrayList<LotteryIssueResults>> parseBody(Object result) throws JSONException {
				HashMap<String, ArrayList<LotteryIssueResults>> results = DataParser.parseRegionalLotteries((JSONObject)result, configs);
				if(results!=null){
					CacheManager.writeCache(result.toString(), url);
				}
				return results;
			}};	
		dispatch(spec);		
	}

	public void loadLotteryConfig(final int requestCode , final ResponseListener l,final boolean saveCache){
		
		    // Unlike most other calls, the parser here both updates global state and persists to
		    // disk, so the listener is not the only one affected by the response.
		    final String url = UrlBuilder.getInstance().buildSecureUrl("v6/lotterynums/config");
			RequestSpec spec = new RequestSpec();
			spec.requestCode=requestCode;
			spec.url = url;
			spec.responseListener = l;
			spec.responseParser = new ResponseParser(){
				@Override
				public Object parse(Object result) throws IOException, JSONException {
					return parseBody(result);
				}  
				
				public HashMap<String, LotteryConfig> parseBody(Object result) throws IOException, JSONException {
					final JSONObject rootj= (JSONObject)result;
					final HashMap<String, LotteryConfig> config= DataParser.parseLotteryConfigs(rootj);
					// The file write and the replacement of LotteryConfigLoader.lotteryConfigs
					// both require saveCache to be true and the map to be non-empty. If
					// writeFileBytes throws, the exception leaves parse before the assignment, so
					// the in-memory configs stay as they were.
					if(saveCache&&config.size()>0){
						// The whole root JSON is stored under this fixed file name, not just the
						// parsed config map.
						FileUtils.writeFileBytes("__cfg_lk_1312", rootj.toString().getBytes());
						LotteryConfigLoader.lotteryConfigs=config;
					}
					// Runs whether or not saveCache is set, so every successful config response
					// replaces sendAwardBeans.
					LotteryConfigLoader.sendAwardBeans=DataParser.parseSendAwards(rootj);
					return config;
				}};	
			dispatch(spec);		
		
	}
		
	public void loadLotteryNumList(final int requestCode , final ResponseListener l, final LotteryConfig config, final int index){
		
		// The lottery code and the page index are path segments, e.g. code "k" and index 2 give
		// ".../v6/lotterynums/list/k/2"; this exact URL is also the cache key used below.
		final String url = UrlBuilder.getInstance().buildSecureUrl(false,"v6/lotterynums/list/" +config.lotteryCode +"/" +Integer.toString(index));		
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return parseBody(result);
			} 
			// The cache is written only when parseLotteryPage returns a page, keyed by the URL
			// that carries the page index, so each page is cached separately.
			public LotteryResultPage parseBody(Object result) throws JSONException {
			 LotteryResultPage page = DataParser.parseLotteryPage((JSONObject)result, config);
			 if(page!=null){
				 CacheManager.writeCache(result.toString(), url);
			}
			 return page;
			}};	
		dispatch(spec);		
	}
	
	public void loadLotteryNumDetail(final int requestCode , final ResponseListener l, final LotteryConfig config, final String issue){
		
		
		// The issue goes into the path after the lottery code; config must be non-null since its
		// code is read while building the URL.
		final String url = UrlBuilder.getInstance().buildSecureUrl(false,"v6/lotterynums/detail/" +config.lotteryCode +"/" +issue);
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return parseBody(result);
			} 
			public LotteryResult parseBody(Object result) throws JSONException {
		        // The result object sits under "data"; parseResultWithOpenTime receives it along
		        // with a null second argument, and the raw response is cached under the URL only
		        // when a result comes back.
		        JSONObject obj = ((JSONObject)result).optJSONObject("data");
		        LotteryResult lotteryResult = config.parseResultWithOpenTime(obj,null);
		        if(lotteryResult!=null){
		        	CacheManager.writeCache(result.toString(), url);
		        }
		        return lotteryResult;
		}};	
		dispatch(spec);		
	}
	
	
	/**
	 * Sends issue and key as a form-encoded body (formatUrlEncodedParams) with requestMethod 1
	 * rather than as a parameter map; no parser is set.
	 */
	public void loadProvinceLotteryInfo(final int requestCode , final ResponseListener l, String currentIssue, String currentLotteryKey) {
		
		String url = UrlBuilder.getInstance().buildSecureUrl("v7/provinces/lotteryinfo");
		HashMap<String, String> pairs = AppUtil.mapOf("issue", currentIssue, "key", currentLotteryKey);
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.responseListener = l;
		spec.postBody = AppUtil.formatUrlEncodedParams(pairs).getBytes();
		dispatch(spec);		
	}

	

	public void loadLotteryNumBatch(final int requestCode , final ResponseListener l,
			final LotteryConfig config,
			final String issues ){
		
		// The issues string is appended to the query as given, so the caller has to supply it
		// already in the form the server expects.
		final String url = UrlBuilder.getInstance().buildSecureUrl("v6/lotterynums/batch?key=" + config.lotteryCode + "&issues=" + issues);
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return parseBody(result);
			} 
			
			// Walks the "data" array and keeps only entries that are JSON objects and that
			// parseResult turns into a result, so the returned list can be shorter than the array
			// and is empty when nothing parses.
			public ArrayList<LotteryResult> parseBody(Object result) throws JSONException {
				ArrayList<LotteryResult> lotteryResult = new ArrayList<LotteryResult>();
				JSONArray results = ((JSONObject)result).optJSONArray("data");
				for (int i = 0; i < results.length(); i++) 
				{
					final JSONObject temp = results.optJSONObject(i);
					if(temp!=null)
					{
					LotteryResult resultItem=config.parseResult(temp);
					if(resultItem!=null){
						lotteryResult.add(resultItem);
					}
					}
				}
				return lotteryResult;
		}};	
		dispatch(spec);		
	}
	
	
	
	/**
	 * Fetches one draw by its id alone; no parser is set, so the listener receives the result
	 * without a parse step.
	 */
	public void loadLotteryNumDetailById(final int requestCode , final ResponseListener l, final String id){
		
		final String url = UrlBuilder.getInstance().buildSecureUrl(false,"v6/lotterynums/detail/" + id );
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		dispatch(spec);	
	}

	public void loadLiveData(final int requestCode , final ResponseListener l, final String id){
	
		// This address is a fixed absolute string with the id appended, built without UrlBuilder,
		// so host switching done there does not reach it.
		final String url = "http://log.example/api/v6/live/" +id;
	
	RequestSpec spec = new RequestSpec();
	spec.requestCode = requestCode;
	spec.url = url;
	spec.responseListener = l;
	dispatch(spec);	
	}	
	
	public void loadNewsList(final int requestCode , final ResponseListener l,final String lotterykey,final int types,final int maxid,final int count){
		
		// lotterykey is always sent; newstype, maxid and count are added only when positive.
		// Example: types 0, maxid 15, count 0 produce lotterykey and maxid=15 only.
		HashMap<String, String> parm = new HashMap<String,String>();
		parm.put("lotterykey", lotterykey);
		if(types>0)
			parm.put("newstype",String.valueOf(types));
		if(maxid>0)
			parm.put("maxid",String.valueOf(maxid));
		if(count>0)
			parm.put("count",String.valueOf(count));
		
		final String url = UrlBuilder.getInstance().buildHostUrl("v1/news/list");
	
	RequestSpec spec = new RequestSpec();
	spec.requestCode = requestCode;
	spec.parameter = parm;
	spec.url = url;
	spec.responseListener = l;
	spec.responseParser = new ResponseParser(){
		@Override
		public Object parse(Object result) throws JSONException { 
			return parseBody(result);
		} 
		
		public ArrayList<NewsItem> parseBody(Object results) throws JSONException {
			// The list is read from the "matches" member as a string; getString throws
			// JSONException when that member is absent, which ends the parse.
			ArrayList<NewsItem> result = NewsItem.parseList(((JSONObject)results).getString("matches"));
			if(result!=null){
				// The cache key is rebuilt from the same parameter map, so requests that differ in
				// newstype, maxid or count are cached under different keys.
				CacheManager.writeCache(results.toString(), UrlBuilder.getInstance().buildUrlWithParams(parm, "v1/news/list"));
			}
			return result;
		}};	
	dispatch(spec);	
	}	
	
	
	
	public void loadRecommendNumber(final int requestCode , final String lotterykey, final ResponseListener l){
		
		
		// lotterykey is appended to the query unescaped; no parser is set.
		final String url = UrlBuilder.getInstance().buildSecureUrl("v6/recommend/number?lottery=" +lotterykey);
		RequestSpec spec = new RequestSpec();
		spec.requestCode=requestCode;
		spec.url = url;
		spec.responseListener = l;
		dispatch(spec);	
	}
	
	public void submitPredictNums(final int requestCode,final ResponseListener l,String uid,String lotterykey,int predicttype,String refs,boolean ismore){
		
		final String url = UrlBuilder.getInstance().buildHostUrl("v1/predict/" +lotterykey +"/nums");
		// ismore is sent as "1" or "0" and predicttype as its decimal text; the lottery key is
		// part of the path rather than a parameter.
		HashMap<String, String> parm = new HashMap<String,String>();
		parm.put("uid",uid);
		parm.put("refs",refs);
		parm.put("ismore",ismore?"1":"0");
		parm.put("predicttype",String.valueOf(predicttype));
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.parameter=parm;
		dispatch(spec);		
	}
	
	
	public void loadPredictScore(final int requestCode , final ResponseListener l,final String lotteryKey){
		
		// The lottery key is placed in the query string passed to buildHostUrl rather than in a
		// parameter map.
		final String url = UrlBuilder.getInstance().buildHostUrl("v1/predict/predictscore/predict?lotterykey=" + lotteryKey);
	
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		dispatch(spec);	
	}
	
	
	
	
	public void loadRecentLotteryResults(final int requestCode , final ResponseListener l,final LotteryConfig config, final int count, final boolean temp){
		
		// Nothing is sent when config is null, and the listener is not called in that case.
		if(config!=null){
			final String url = UrlBuilder.getInstance().buildSecureUrl("v6/lotterynums/recentlist");
			
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			// A count of zero or below falls back to "650"; e.g. count 0 sends "650" while count
			// 30 sends "30".
			spec.parameter= AppUtil.mapOf("lottery_key", config.lotteryCode ,"count", count<=0?"650":Integer.toString(count));
			spec.url = url;
			spec.responseListener = l;
			spec.responseParser = new ResponseParser(){
				@Override
				public Object parse(Object result) throws JSONException {
					return parseBody(result);
				} 
				
				// Caches the raw response under the URL, which has no query parameters, so
				// different counts for the same request share one cache key; the write is skipped
				// when parseLotteryResults gives null.
				public ArrayList<LotteryResult> parseBody(Object result) throws JSONException {
					ArrayList<LotteryResult> results = DataParser.parseLotteryResults((JSONObject)result, config);
					if(results!=null){
						CacheManager.writeCache(result.toString(), url);
					}
					return results;
			}};	
			dispatch(spec);		
		
		}
		
	}
	
	/**
	 * Returns a signed URL string instead of dispatching. With a current user its sessionId and
	 * token go to signUrl; without one both are passed as null.
	 */
	public String getMasterLoginUrl(String action){
		String url = UrlBuilder.getInstance().buildHostUrl("v4/user/masterlogin");
		HashMap<String, String> loginParms = new HashMap<String, String>(1);
		loginParms.put("action", action);
		
		if (null!= User.getCurrent())
		{
			return signUrl(url, loginParms, User.getCurrent().sessionId, User.getCurrent().token);
		}
		return signUrl(url, loginParms, null, null);
		
	}
	public String getWebLoginUrl(String action){
		// The host comes from AppConfig.s0Host with a plain http scheme, not from UrlBuilder; the
		// signing logic matches getMasterLoginUrl.
		String url = "http://"+AppConfig.getInstance().s0Host+"/api/v1/user/weblogin";
		HashMap<String, String> loginParms = new HashMap<String, String>(1);
		loginParms.put("action", action);
		
		if (null!=User.getCurrent())
		{
			return signUrl(url, loginParms, User.getCurrent().sessionId, User.getCurrent().token);
		}
		return signUrl(url, loginParms, null, null);
		
	}
	
	public void loadTradeStatus(final int requestCode, final String orders_id, ResponseListener l){
		
		// Uses buildSecondaryUrl, the same builder as submitTradeOrder, and is signed with the
		// current user.
		String url = UrlBuilder.getInstance().buildSecondaryUrl("v3/trade/status");
		HashMap<String, String> parms = AppUtil.mapOf("orders_id", orders_id);
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.parameter = parms;
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod = 1;
		spec.responseListener = l;
		dispatch(spec);		
		
	}
	
	public void loadTaocanProducts(final int requestCode, ResponseListener l){
		
		String url = UrlBuilder.getInstance().buildHostUrl("v5/taocan/products");
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		// Sends the app channel and flag from SysInfo so the server can pick products per build.
		spec.parameter = AppUtil.mapOf("app_channel", SysInfo.channel, "app_flag", SysInfo.getAppFlag());
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod = 1;
		spec.responseListener = l;
		dispatch(spec);		
	}
	
	public void loadCaibiBalance(final int requestCode, ResponseListener l){
		// Signed with the current user; no parser is set, so the listener gets the balance
		// response unparsed.
		String url = UrlBuilder.getInstance().buildHostUrl("v2/caibi/balance");
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod = 1;
		spec.responseListener = l;
		dispatch(spec);		
	}
	
	public void loadCaibiProducts(final int requestCode, ResponseListener l){
		// Unlike loadCaibiBalance, this call carries no user and no urlEncryptionMethod.
		String url = UrlBuilder.getInstance().buildHostUrl("v2/caibi/products");
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		dispatch(spec);		
	}
	
	
	public void submitTradeOrder(final int requestCode,HashMap<String, String> parms, ResponseListener l){
		 String url = UrlBuilder.getInstance().buildSecondaryUrl("v3/trade/orders");
		 // Adds app_flag straight into the caller's map and stores that same map on the spec, so
		 // the caller's map keeps the added key after this call.
		 parms.put("app_flag",SysInfo.appFlag);
			
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.user = User.getCurrent();
			spec.urlEncryptionMethod = 1;
			spec.parameter = parms;
			spec.responseListener = l;
			dispatch(spec);		
	}
	
	public void payRankWithCaibi(final int requestCode,ResponseListener l, HashMap<String, String> parms){
		
		 String url = UrlBuilder.getInstance().buildHostUrl("v2/caibi/rankpay");
		 // Like submitTradeOrder this writes into the caller's map, here both app_flag (through
		 // getAppFlag) and app_channel.
		 parms.put("app_flag",SysInfo.getAppFlag());
		 parms.put("app_channel",SysInfo.channel);
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.user = User.getCurrent();
			spec.urlEncryptionMethod = 1;
			spec.parameter = parms;
			spec.responseListener = l;
			dispatch(spec);			
	}
	
	public void loadHotList(final int requestCode,final ResponseListener l,final int page, int count){
		// url is final so the parser can use it as the cache key.
		final String url = UrlBuilder.getInstance().buildSecureUrl(false, "v7/social/hotlist");
			
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("page", String.valueOf(page));
			parms.put("count", String.valueOf(count));
			
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.responseListener = l;
			spec.responseParser = new ResponseParser(){
				@Override
				public Object parse(Object result) {
					// Only page 1 is cached, and the key is the bare URL without page or count, so
					// one cached copy stands for the first page. The parser passes the raw result
					// through unchanged.
					if(page==1)
						CacheManager.writeCache(result.toString(), url);
					return result;
				}};
			
			dispatch(spec);		
	}
	
	public void loadTopAndNoticeList(final int requestCode,final ResponseListener l){
		final String url = UrlBuilder.getInstance().buildSecureUrl(false, "/v7/social/topandnoticelist");
			
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.responseListener = l;
			spec.responseParser = new ResponseParser(){
				@Override
				public Object parse(Object result) {
					// Every response is cached under the URL before being returned unchanged.
					CacheManager.writeCache(result.toString(), url);
					return result;
				}};
			dispatch(spec);		
				
		
		
	}
	
	public void loadNewList(final int requestCode,final ResponseListener l,final String maxId,int count){
		final String url = UrlBuilder.getInstance().buildSecureUrl(false, "v7/social/newlist");
			
			HashMap<String, String> parms = new HashMap<String, String>();
			// An empty or null maxId leaves max_id out of the request; count is always sent.
			if(!TextUtils.isEmpty(maxId))
				parms.put("max_id", maxId);
			parms.put("count", String.valueOf(count));
			
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.responseListener = l;
			spec.responseParser = new ResponseParser(){
				@Override
				public Object parse(Object result) {
					// The cache is written only when maxId is exactly "0"; an empty or null maxId
					// sends no max_id yet skips the write, since "0".equals(null) is false.
					if("0".equals(maxId))
						CacheManager.writeCache(result.toString(), url);
					return result;
				}};
			dispatch(spec);		
				
		
		
	}
	
	
	public void loadHitList(final int requestCode,final ResponseListener l,final String maxId,int count){
		final String url = UrlBuilder.getInstance().buildSecureUrl(false, "/v7/social/hitlist");
			
			HashMap<String, String> parms = new HashMap<String, String>();
			// Same paging rule as loadNewList: max_id is sent only when non-empty.
			if(!TextUtils.isEmpty(maxId))
				parms.put("max_id", maxId);
			parms.put("count", String.valueOf(count));
			
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.responseListener = l;
			spec.responseParser = new ResponseParser(){
				@Override
				public Object parse(Object result) {
					// As in loadNewList, only a request whose maxId is "0" is cached, keyed by the
					// URL alone.
					if("0".equals(maxId))
						CacheManager.writeCache(result.toString(), url);
					return result;
				}};
			dispatch(spec);		
				
		
		
	}
	
	public void loadUserPredictList(final int requestCode,final ResponseListener l,final String userId,final String maxId,int count){
		String url = UrlBuilder.getInstance().buildSecureUrl(false, "v6/social/userlist");
			// user_id is always sent and max_id only when non-empty; no parser or cache step is
			// set for this list.
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("user_id", userId);
			if(!TextUtils.isEmpty(maxId))
				parms.put("max_id", maxId);
			parms.put("count", String.valueOf(count));
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.responseListener = l;
			dispatch(spec);		
	}
	
	public void loadUserFollowList(final int requestCode,final ResponseListener l,final String userId,final String maxId,int count){
		final String url = UrlBuilder.getInstance().buildSecureUrl(false, "/v6/social/userfollowlist");
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("user_id", userId);
			if(!TextUtils.isEmpty(maxId))
				parms.put("max_id", maxId);
			parms.put("count", String.valueOf(count));
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.responseListener = l;
			spec.responseParser = new ResponseParser(){
				@Override
				public Object parse(Object result) {
					// Caches the response under the URL when maxId is "0", the same rule as the
					// other social lists.
					if("0".equals(maxId))
						CacheManager.writeCache(result.toString(), url);
					return result;
				}};
			dispatch(spec);		
	}
	
	
	public void loadRewardList(final int requestCode, final ResponseListener l, String masterId, String maxId){
		
		String url = UrlBuilder.getInstance().buildHostUrl("v4/reward/list");
		HashMap<String, String> parms = new HashMap<String, String>();
		boolean requiredLogin = false;
		// An empty masterId or one equal to the current user's id takes the own-list branch,
		// sending sid with the user's id and marking the request for signing. Example: current id
		// "7" and masterId "7" send sid=7; masterId "9" sends master_id=9 unsigned.
		if (TextUtils.isEmpty(masterId) || User.getCurrent().id.equals(masterId)){
			parms.put("sid", User.getCurrent().id);
			requiredLogin = true;
		}
		else{
			parms.put("master_id", masterId);
		}
		if(!TextUtils.isEmpty(maxId))
			parms.put("max_id", maxId);
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.parameter = parms;
		spec.responseListener = l;
		// The parser is the same in both branches; only the parameters and the signing differ.
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return DataParser.parseAwardUsers((JSONObject)result);
			}};	
			
			// The user and urlEncryptionMethod are attached only in the own-list branch, so
			// viewing someone else's list goes out unsigned.
			if (requiredLogin ){
				spec.user = User.getCurrent();
				spec.urlEncryptionMethod = 1;
			}
			dispatch(spec);	
	}
	
	public void updateRewardState(final int requestCode, final ResponseListener l, String id, String status){		
		
		// Sends the id and the new state in the parameter map, signed with the current user.
		String url = UrlBuilder.getInstance().buildHostUrl("v4/reward/state");
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("id", id);
		parms.put("state", status);		
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.parameter = parms;
		spec.responseListener = l;
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod = 1;		
		dispatch(spec);		
	}
	
	public void loadSocialMessage(final int requestCode,final ResponseListener l,final String mid){
		// The message id is a path segment; no parser is set.
		String url = UrlBuilder.getInstance().buildSecureUrl(false,"v6/social/message/" +mid);
			
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.responseListener = l;
			dispatch(spec);			
	}
	
	
	public void loadCommentList(final int requestCode,final ResponseListener l,final String msgid,final String maxid,int count){
		String url = UrlBuilder.getInstance().buildSecureUrl(false,"v6/social/commentlist");
			
			// All three values are always sent; a null maxid is passed to mapOf as is.
			HashMap<String, String> parms = AppUtil.mapOf("message_id", msgid,"max_id", maxid,"count", String.valueOf(count));
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.responseListener = l;
			dispatch(spec);			
					
		
		
	}
	
	
	
	public void postComment(final int requestCode,final ResponseListener l,String content,String msgid,String comment_id){
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/social/comment");
			
			// content is always sent; message_id and reply_to_comment are added only when
			// non-empty, so the same call can post on a message or reply to a comment.
			HashMap<String, String> parms = AppUtil.mapOf("content", content);
			if(!TextUtils.isEmpty(msgid))
				parms.put("message_id", msgid);
			if(!TextUtils.isEmpty(comment_id))
				parms.put("reply_to_comment", comment_id);
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.requestMethod=1;
			// The values go in a form-encoded body with requestMethod 1 rather than in the
			// parameter map.
			spec.postBody=AppUtil.formatUrlEncodedParams(parms).getBytes();
			spec.responseListener = l;
			dispatch(spec);		
	}
	
	
	public void setMessageUpvote(final int requestCode,final ResponseListener l,boolean doAction,String mid){
		// doAction picks the path: true goes to upmessage and false to unupmessage, with the
		// message id as the only parameter.
		String url = UrlBuilder.getInstance().buildSecureUrl(false,"v6/social/" +((true==doAction)?"upmessage":"unupmessage"));
			
			HashMap<String, String> parms = AppUtil.mapOf("message_id", mid);
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.responseListener = l;
			dispatch(spec);		
	}
	
	public void requestCommentAction(final int requestCode,final ResponseListener l,String action,String commentId){
		// Both the action and the comment id are concatenated into the URL as given, so action
		// must be a valid path segment. resultType is set to 3, as in many of the calls below.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/social/" +action+"?comment_id=" +commentId);
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType=3;
		spec.responseListener = l;
		dispatch(spec);		
				
	}
	
	public void loadFollowList(final int requestCode,final ResponseListener l,String uid,String maxId,boolean isFollower){
		
		
		String url="";
		// isFollower chooses between the follower list and the follow list; the parameters are the
		// same for both.
		if(isFollower){
			url=UrlBuilder.getInstance().buildSecureUrl("v6/social/followerlist");	
		}else{
			url=UrlBuilder.getInstance().buildSecureUrl("v6/social/followlist");
		}
		HashMap<String, String> parms = new HashMap<String, String>();
		// max_id and user_id are each sent only when non-empty, so with no uid the request carries
		// no user id at all.
		if(!TextUtils.isEmpty(maxId))
				parms.put("max_id", maxId);
		if(!TextUtils.isEmpty(uid))
			parms.put("user_id", uid);
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.responseListener = l;
			dispatch(spec);	
	}
	/**
	 * 发送消息权限检测
	 * @param predictId  方案id
	 */
	public void checkCanPublishPredict(final int requestCode,final ResponseListener l,final String predictId,final String lotterykey){
		
		HashMap<String, String> parms = new HashMap<String, String>();
		
		// Signed with the current user; predict_id and lottery_key are each sent only when
		// non-empty.
		String url = UrlBuilder.getInstance().buildHostUrl("v4/social/canpublishpredict");
		
		  if(!TextUtils.isEmpty(predictId)){
		        parms.put("predict_id", predictId);
		   }
		   if(!TextUtils.isEmpty(lotterykey)){
		        parms.put("lottery_key",lotterykey);
		   }
		   RequestSpec spec=new RequestSpec();
		   spec.requestCode=requestCode;
		   spec.url=url;
		   spec.parameter=parms;
		   spec.responseListener=l;
		   spec.user=User.getCurrent();
		   spec.urlEncryptionMethod=1;
		   dispatch(spec);
	}
	
	public void publishSocialMessage(final int requestCode,final ResponseListener l,String cnt,String data,
			String images,String longitude,String latitude,String location, String timestamp
			,String type,String win_no,String key_name){
		// Nothing is sent when cnt is empty or null, and the listener is not called in that case.
		if(!TextUtils.isEmpty(cnt)){
			String url = UrlBuilder.getInstance().buildSecureUrl("v6/social/publish");
			
			HashMap<String, String> parms = AppUtil.mapOf("message",cnt);
			// images, type, win_info and key_name are each added only when non-empty; note win_no
			// is sent under the key win_info.
			if(!TextUtils.isEmpty(images)){
				parms.put("images", images);
				}
			if(!TextUtils.isEmpty(type)){
			parms.put("type",type);
			}
			if(!TextUtils.isEmpty(win_no)){
				parms.put("win_info", win_no);
			}
			if(!TextUtils.isEmpty(key_name)){
				parms.put("key_name", key_name);
			}
			// The four location values are sent only as a set: if any one is empty, none of them
			// and no secret_key are added.
			if(!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)&&!TextUtils.isEmpty(location)&&!TextUtils.isEmpty(timestamp)){
				parms.put("longitude", longitude);
				parms.put("latitude", latitude);
				parms.put("landmarker", location);
				parms.put("timestamp", timestamp);
				// The signed string joins the values with no separator before the timestamp; e.g.
				// longitude 1, latitude 2, location "A", timestamp "9" give
				// "longitude=1&latitude=2&landmarker=A9", whose lowercase MD5 hex becomes
				// secret_key.
				String str="longitude="+longitude+"&latitude="+latitude+"&landmarker="+location+timestamp;
				parms.put("secret_key", AppUtil.md5Hex(str).toLowerCase());
			}
			// data travels in a JSON body under predict_data, while the other fields stay in the
			// parameter map.
			JSONObject obj = new JSONObject();
			// If put throws, the error is only logged and the body is sent without predict_data.
			try {
				obj.put("predict_data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.requestMethod=1;
			spec.responseListener = l;
			spec.user = User.getCurrent();
			spec.urlEncryptionMethod = 1;
			spec.postBody=obj.toString().getBytes();
			dispatch(spec);		
		}
	}
	
	public void checkIsFollowing(final int requestCode,final ResponseListener l,String uid){
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/social/isfollow");
			
			// Checks one user id; no parser or user is attached.
			HashMap<String, String> parms = AppUtil.mapOf("user_id", uid);
			RequestSpec spec = new RequestSpec();
			spec.requestCode = requestCode;
			spec.url = url;
			spec.parameter = parms;
			spec.responseListener = l;
			dispatch(spec);	
	}
	
	public void setFollowUser(final int requestCode,final ResponseListener l,String uid,boolean follow){
		
		// follow picks the path, follow or unfollow; the user id parameter is the same for both.
		String url=(follow==true)?UrlBuilder.getInstance().buildSecureUrl("v6/user/follow"):UrlBuilder.getInstance().buildSecureUrl("v6/user/unfollow");
		
		HashMap<String, String> parms = AppUtil.mapOf("user_id", uid);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.parameter = parms;
		spec.responseListener = l;
		dispatch(spec);	
	}
	
	public void loadQiniuAuth(final int requestCode,final ResponseListener l){
		// Signed with the current user and sends no parameters.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/thirdpart/qiniuauth");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.user = User.getCurrent();
		spec.urlEncryptionMethod = 1;
		dispatch(spec);	
	}
	
	public void updateUserDesc(final int requestCode,final ResponseListener l,final String desc)
	{
		// The description goes in a form-encoded body with requestMethod 1; no user is attached to
		// the spec.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/user/updatedesc");
		HashMap<String, String> parm  = AppUtil.mapOf("description", desc);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.requestMethod=1;
		spec.postBody = AppUtil.formatUrlEncodedParams(parm).getBytes();
		dispatch(spec);
	}
	
	public void updateUserLabel(final int requestCode,final ResponseListener l,final String label)
	{
		// Same body shape as updateUserDesc, with the value under the key label.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/user/updatelabel");
		HashMap<String, String> parm  = AppUtil.mapOf("label", label);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.requestMethod=1;
		spec.postBody = AppUtil.formatUrlEncodedParams(parm).getBytes();
		dispatch(spec);
	}
	
	public void loadUserAchievement(final int requestCode, ResponseListener l, final String userId){
		
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/rank/achievement");
		HashMap<String, String> parms = AppUtil.mapOf("user_id", userId);
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.parameter = parms;
		spec.responseListener = l;
		// The parser hands the root object to parsePredictRecords.
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
			  return DataParser.parsePredictRecords((JSONObject) result);
			}};	
		dispatch(spec);
		
	}
	
	public void loadUserPredictForMaster(final int requestCode, ResponseListener l, final String masterId)
	{
		// The master id is concatenated into the query as given; resultType 3 and no parser.
		String url = UrlBuilder.getInstance().buildSecureUrl("v7/rank/userpredict?master_id=" + masterId);
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	
	public void loadServerTimestamp(final int requestCode, ResponseListener l){
		// No parameters, user or parser; the listener receives the response without a parse step.
		String url = UrlBuilder.getInstance().buildHostUrl("v5/server/timestamp");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		dispatch(spec);


	}
	
	/**
	 * 设备激活上报，参数以单字母键提交
	 */
	public void activateDevice(final int requestCode, ResponseListener l , String t,String i,String m,String p,
			String d,String s,String o,String a,String c,String lang,String v,String n){
		String url = UrlBuilder.getInstance().buildHostUrl("v5/server/activate");
		// Each value is sent under its own parameter name, except lang, which goes under the key
		// l.
		HashMap<String, String>	 params = AppUtil.mapOf("t",t,"i",i,"m",m,"p",p,"d",d,"s",s,"o",o,"a",a,"c",c,
				"l",lang,"v",v,"n",n);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod=1;
		spec.responseListener = l;
		spec.postBody = AppUtil.formatUrlEncodedParams(params).getBytes();
		dispatch(spec);

	}
	
	public void loadServerConfig(int requestCode , ResponseListener l, float lng, float lat){
		String url=UrlBuilder.getInstance().buildHostUrl("v5/server/config");
		// The floats become text by string concatenation, e.g. 116.5f becomes "116.5"; both go in
		// a form-encoded body.
		HashMap<String, String> params = AppUtil.mapOf("lng",""+lng,"lat",""+lat);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod=1;
		spec.responseListener = l;
		spec.postBody = AppUtil.formatUrlEncodedParams(params).getBytes();
		dispatch(spec);
	}
	
	public void loadTrendGroup(final int requestCode, String lotteryKey,String trendGrpCode, int issueNum,final ResponseListener l,final CellClickListener listener ){
		// The lottery key, trend group and issue count are all in the query, so this full URL is
		// also the cache key.
		final String url = UrlBuilder.getInstance().buildSecureUrl("v6/lottery/trendgroup?lotteryKey="+lotteryKey+"&trendGroup="+trendGrpCode+"&amount="+String.valueOf(issueNum));
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) {
				// The cell click listener is passed into parseTrendChart; the raw JSON is cached
				// only when a row comes back.
				TrendRow2 row=DataParser.parseTrendChart((JSONObject)result, listener);
                 if(row!=null){
                	 CacheManager.writeCache(result.toString(), url);
                 }
				return row;
			}};
		dispatch(spec);
	}
	
	public void loadTrend(final int requestCode, String lotteryKey,ResponseListener l){
		// The cache key is this URL with the lottery key, so each lottery has its own cached trend
		// list.
		final String url =UrlBuilder.getInstance().buildSecureUrl("v6/lottery/trend"+"?lotteryKey="+lotteryKey);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) {
				ArrayList<TrendItem> items=DataParser.parseTrendItems((JSONObject)result);
				if(items!=null){
					CacheManager.writeCache(result.toString(), url);
				}
				return items;
			}};
		dispatch(spec);
	}
	
	public void loadNextIssue(final int requestCode,final String lotteryKey,final ResponseListener l) {
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/lottery/nextissue?key=" + lotteryKey);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser() {
			@Override
			public Object parse(Object result) {
				// The root object is passed straight to parseIssue without first unwrapping a data
				// member.
				JSONObject obj = (JSONObject)result;
				return DataParser.parseIssue(obj);
			}};
		dispatch(spec);
	}

	public void loadMissData(final int requestCode, String lotteryKey, String missStyle, ResponseListener l){
		// style is appended only when missStyle is non-empty; e.g. key "k" with style "" gives
		// "?key=k", with style "s" gives "?key=k&style=s".
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/lottery/miss?key="+lotteryKey + (TextUtils.isEmpty(missStyle) ? "" : "&style=" +missStyle));
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) {
				return DataParser.parseMissGroups((JSONObject)result);
			}};
		dispatch(spec);
	}

	public void loadShrinkFilter(final int requestCode, String lotteryKey, ResponseListener l, String postBody){
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/shrink/filter/"+lotteryKey);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		// The caller's string becomes the whole raw body, sent with requestMethod 1.
		spec.postBody = postBody.getBytes();
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) {
				return DataParser.parseFilterResult((JSONObject)result);
			}};
		dispatch(spec);
	}
	
	public void loadSameIssueResults(final int requestCode ,final ResponseListener l,final LotteryConfig config, final String curIssue){
		// The lottery code and the current issue go into the query; config must be non-null.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/lottery/sameissue?key=" + config.lotteryCode + "&issue=" + curIssue);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return parseBody(result);
			}
			// Keeps only array entries that are objects and that parseResultWithOpenTime accepts,
			// so skipped entries leave no null gaps in the list.
			public ArrayList<LotteryResult> parseBody(Object result) throws JSONException {
				ArrayList<LotteryResult> lotteryResult = new ArrayList<LotteryResult>();
				JSONArray results = ((JSONObject)result).optJSONArray("data");
				for (int i = 0; i < results.length(); i++)
				{
					final JSONObject temp = results.optJSONObject(i);
					if(temp!=null)
					{
						LotteryResult resultItem=config.parseResultWithOpenTime(temp,null);
						if(resultItem!=null){
							lotteryResult.add(resultItem);
						}
					}
				}
				return lotteryResult;
			}};
			dispatch(spec);
	}
	
	public void loadSameWeekResults(final int requestCode ,final ResponseListener l,final LotteryConfig config, int weekDayNum){		
		// The weekday number is appended as decimal text, e.g. 3 gives "&week=3".
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/lottery/sameweek?key="+config.lotteryCode+"&week="+weekDayNum);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		spec.responseParser = new ResponseParser(){
			@Override
			public Object parse(Object result) throws JSONException {
				return parseBody(result);
			}   
			// Same filtering as the same-issue parser: non-object entries and entries that fail to
			// parse are dropped.
			public ArrayList<LotteryResult> parseBody(Object result) throws JSONException {
				ArrayList<LotteryResult> lotteryResult = new ArrayList<LotteryResult>();
				JSONArray results = ((JSONObject)result).optJSONArray("data");
				for (int i = 0; i < results.length(); i++)
				{
					final JSONObject temp = results.optJSONObject(i);
					if(temp!=null)
					{
						LotteryResult resultItem=config.parseResultWithOpenTime(temp,null);
						if(resultItem!=null){
							lotteryResult.add(resultItem);
						}
					}
				}
				return lotteryResult;
			}};
			dispatch(spec);
	}
	
	public void loadNumberQuery(final int requestCode, ResponseListener l, String mKey, String kind){
		// Key and kind are appended to the query as given; no parser is set.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/lottery/numquerybigshit?key="+mKey+"&kind="+kind);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void reportPackageStat(final int requestCode, ResponseListener l){

		// The package name from SysInfo is the only value, carried in the query.
		String url = UrlBuilder.getInstance().buildHostUrl("v1/c/p?p=" + SysInfo.packageName);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
		
	}
	
	public void loadThirdPartLogin(final int requestCode, ResponseListener l,String type)
	{
		// The current time in milliseconds is appended, so calls made in different milliseconds
		// never build the same URL.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/thirdpart/dblogin?redirect="+type+"&timestamp=" + System.currentTimeMillis());
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadMessageQueueLength(final int requestCode, ResponseListener l,String types)
	{
		// The types string is placed in the query unchanged.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/usermq/mqlen?type="+types);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadMessageQueue(final int requestCode, ResponseListener l,int maxId,String types)
	{
		// Unlike the other message queue calls, this one sets resultType 1.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/usermq/mqlist?max_id="+maxId+"&type="+types);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 1;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void markAllMessagesRead(final int requestCode, ResponseListener l)
	{
		// read_all=1 is fixed in the URL, so this call takes no parameters.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/usermq/mqread?read_all=1");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadSocialTimestamp(final int requestCode, ResponseListener l)
	{
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/social/timestamp");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void checkSocialSilence(final int requestCode, ResponseListener l)
	{
		// No parameters or parser; the listener interprets the response.
		String url = UrlBuilder.getInstance().buildSecureUrl("v6/social/issilence");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}


	public void loadLotteryNumsByPage(final int requestCode, ResponseListener l, String lotterykey,int nextPage)
	{
		// nextPage -1 leaves out the page segment, e.g. key "k" gives ".../list/k", while page 3
		// gives ".../list/k/3".
		String url = (nextPage==-1) ?
						UrlBuilder.getInstance().buildSecureUrl(false, "v6/lotterynums/list/"+lotterykey)
					:
					UrlBuilder.getInstance().buildSecureUrl(false, "v6/lotterynums/list/"+lotterykey+"/"+Integer.toString(nextPage));
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void reportPushOnline(final int requestCode, String token, String platform, String appFlag, PushCenter.PushChannel channelType,
			String userId, String version, String device, ResponseListener l)
	{
		// Built with buildHttpUrl, the same builder as the bind and unbind calls below.
		String url = UrlBuilder.getInstance().buildHttpUrl("/push/v1/online");
		String channel = "";
		// Only the two PushChannel constants checked here get a channel name; any other value,
		// including null, sends channel_name as an empty string.
		if (channelType == PushCenter.PushChannel.GETUI)
			channel = "getui";
		else if (channelType == PushCenter.PushChannel.MI)
			channel = "xiaomi";
		
		HashMap<String, String> params = AppUtil.mapOf("token", token , "platform", platform , "app_flag", appFlag,
				"channel_name", channel);
		
		// user_id, app_version and device_id are each added only when non-empty.
		if (!TextUtils.isEmpty(userId))
			params.put("user_id", userId);
		if (!TextUtils.isEmpty(version))
			params.put("app_version", version);
		if (!TextUtils.isEmpty(device))
			params.put("device_id", device);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.postBody = AppUtil.formatUrlEncodedParams(params).getBytes();
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void reportAdClick(final int requestCode, int adId, String position, ResponseListener l)
	{
		// The destination comes from OnlineSettings at call time, not from UrlBuilder.
		String url = OnlineSettings.getInstance().reportAdvertisementUrl;
		// The ad id is sent as decimal text together with the package name and the position string
		// under type.
		HashMap<String, String> params = AppUtil.mapOf("ad_entry_id", String.valueOf(adId), "package", SysInfo.packageName, "type",
				position);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.postBody = AppUtil.formatUrlEncodedParams(params).getBytes();
		// The listener is assigned only when non-null; otherwise the spec keeps whatever default
		// it starts with.
		if (l != null)
			spec.responseListener = l;
		
		dispatch(spec);
	}

	public void bindPushDevice(final int requestCode, String token, String appFlag, String deviceId, String platform, ResponseListener l)
	{
		String url = UrlBuilder.getInstance().buildHttpUrl("/push/v1/bind/device");
		// All four values are always sent in a form-encoded body.
		HashMap<String, String> params = AppUtil.mapOf("token", token , "device_id", deviceId , "app_flag", appFlag, "platform", platform);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.postBody = AppUtil.formatUrlEncodedParams(params).getBytes();
		spec.responseListener = l;
		dispatch(spec);
	}

	public void bindPushUser(final int requestCode, String token, String appFlag, String userId, ResponseListener l)
	{
		String url = UrlBuilder.getInstance().buildHttpUrl("/push/v1/bind/user");
		// Binds the token to a user id; unbindPushUser below sends the same three keys to the
		// unbind path.
		HashMap<String, String> params = AppUtil.mapOf("token", token , "user_id", userId , "app_flag", appFlag);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.postBody = AppUtil.formatUrlEncodedParams(params).getBytes();
		spec.responseListener = l;
		dispatch(spec);
	}

	public void unbindPushUser(final int requestCode, String token, String appFlag, String userId, ResponseListener l)
	{
		String url = UrlBuilder.getInstance().buildHttpUrl("/push/v1/unbind/user");
		HashMap<String, String> params = AppUtil.mapOf("token", token , "user_id", userId , "app_flag", appFlag);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.postBody = AppUtil.formatUrlEncodedParams(params).getBytes();
		spec.responseListener = l;
		dispatch(spec);
	}

	public void loadAdConfig(final int requestCode, ResponseListener l, final boolean test, final long lastTime)
	{
		// test picks adtest over ad; both URLs carry the same package, version, channel,
		// version_code and last_time values from SysInfo.
		String url = test ? UrlBuilder.getInstance().buildSecureUrl("v7/config/adtest?package="+
				SysInfo.packageName + "&version=" + SysInfo.versionName +"&channel="+SysInfo.channel +
				"&version_code="+SysInfo.versionCode + "&last_time=" + lastTime)
				: UrlBuilder.getInstance().buildSecureUrl("v7/config/ad?package="+
						SysInfo.packageName + "&version=" + SysInfo.versionName +"&channel="+SysInfo.channel +
						"&version_code="+SysInfo.versionCode + "&last_time=" + lastTime);
		RequestSpec req = new RequestSpec();
		req.requestCode = requestCode;
		req.url = url;
		req.responseListener = l;
		req.responseParser = new ResponseParser() {
			
			@Override
			public Object parse(Object result) throws JSONException {
				// The stored config is loaded first, before the new response is compared with the
				// cached string.
				AdConfigManager.getInstance().loadConfigCache();
				// Compares the whole raw response with the string stored under
				// ad_online_config_cache to tell whether anything changed.
				boolean isCacheConfig = PreferenceHelper.getInstance()
						.getStringOrDefault("ad_online_config_cache", "")
						.equals(result.toString());
				HashMap<String, ArrayList<AdItem>> data = DataParser
						.parseAds((JSONObject) result);
				// An empty result with lastTime above 0 returns null and leaves the stored ads and
				// cache untouched. With lastTime 0 an empty map can still replace the stored ads
				// when the raw text differs from the cache.
				if (data.size() == 0 && lastTime > 0) {
					data = null;
				} else {
					// When the response text matches the cached text, the ad map and the
					// preference are left as they are, but the freshly parsed map is still
					// returned.
					if (!isCacheConfig && data.size() >= 0) {
						AdConfigManager.getInstance().setAdItemMap(data);
						PreferenceHelper
								.getInstance()
								.putString("ad_online_config_cache",
										result.toString());
					}
				}
				return data;
			}
		};
		dispatch(req);
	}
	
	
	
	public void loadCashoutRmb(final int requestCode, final ResponseListener l) {
		// No parameters; resultType 3 and no parser.
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/rmb");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	/**
	 * 上传身份证图片
	 */
	public void submitIdCardImages(final int requestCode, String image_front, String image_back,String image,final ResponseListener l) {
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/setidcard");
		// The image argument goes under the key image next to the front and back images, all in a
		// form-encoded body.
		HashMap<String, String> parms = AppUtil.mapOf("image", image, "image_front", image_front, "image_back", image_back);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.postBody = AppUtil.formatUrlEncodedParams(parms).getBytes();
		spec.responseListener = l;
		dispatch(spec);
	}
	
	/**
	 * 设置支付宝信息
	 */
	public void setAlipayAccount(final int requestCode, String alipay_account, String name,final ResponseListener l) {
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/setalipay");
		// The account argument is sent under account_name and the name under name.
		HashMap<String, String> parms = AppUtil.mapOf("name", name, "account_name", alipay_account);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.postBody = AppUtil.formatUrlEncodedParams(parms).getBytes();
		spec.responseListener = l;
		dispatch(spec);
	}
	
	
	/**
	 * 获取支付宝信息
	 */
	public void loadAlipayAccount(final int requestCode,final ResponseListener l) {
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/getalipay");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		// requestMethod is set to 0 explicitly here, while most read calls leave it unset.
		spec.requestMethod=0;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	
	/**
	 * 获取用户身份证信息
	 */
	public void loadIdCardInfo(final int requestCode, final ResponseListener l) {
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/getidcard");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		// Same shape as loadAlipayAccount, for the ID card path.
		spec.requestMethod=0;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	
	/**
	 * 获取用户真实名字
	 */
	public void loadRealName(final int requestCode, final ResponseListener l) {
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/getrealname");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		// Reads the stored name with requestMethod 0 and no parameters.
		spec.requestMethod=0;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	
	/**
	 * 设置用户真实名字
	 */
	public void setRealName(int requestCode, String name, String id_no, ResponseListener l) {
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/setrealname");
		// Name and ID number go in a form-encoded body with requestMethod 1.
		HashMap<String, String> parms = AppUtil.mapOf("name", name, "id_no", id_no);
		RequestSpec spec = new RequestSpec();
		spec.url = url;
		spec.requestCode = requestCode;
		spec.requestMethod=1;
		spec.postBody = AppUtil.formatUrlEncodedParams(parms).getBytes();
		spec.responseListener = l;
		dispatch(spec);
	}
	
	/**
	 * 获取账户历史
	 */
	public void loadAccountHistory(final int requestCode, ResponseListener l, int maxId, int count) {
		// maxId and count are concatenated into the query as decimal text, e.g. 0 and 20 give
		// "?max_id=0&count=20".
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/accounthistory?max_id=" + maxId + "&count=" + count);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
		
	}
	/**
	 * 获取提现列表
	 */
	public void loadWithdrawList(final int requestCode, ResponseListener l, int maxId, int count) {
		// Same paging query as loadAccountHistory, for the withdrawal list.
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/withdrawlist?max_id=" + maxId + "&count=" + count);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	/**
	 * 检查提现账号
	 */
	public void checkCashoutAccount(final int requestCode, ResponseListener l) {
		// No parameters; resultType 3.
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/checkaccount");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	/**
	 * 获取提现详细信息
	 */
	public void loadWithdrawDetail(int requestCode, ResponseListener l, String id) {
		// The id is appended to the query as given.
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/withdrawdetail?id=" +id );
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	
	/**
	 * 推荐达人
	 */
	public void loadRecommendMasters(int requestCode, ResponseListener l, String lotterykey, int page, int count) {

		// Lottery key, page and count are all in the query; resultType is 1 here rather than 3.
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/recommendmaster?lottery_key="+lotterykey+"&page="+page+"&count="+count);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 1;
		spec.responseListener = l;
		dispatch(spec);
		
	}
	
	/**
	 * 期指索引排名榜
	 */
	public void loadPeriodRankIndex(final int requestCode, ResponseListener l, String lotterykey) {
		// Only the lottery key is sent.
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/periodranklistindex?lottery_key="+lotterykey);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	/**
	 * 获取最近一期达人列表
	 */
	public void loadLastPredicts(int requestCode, ResponseListener l,
			String lotterykey, String master_type, int maxid, int count) {
		// All four values go into the query by concatenation, so a null master_type shows up as
		// the text "null".
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/lastpredict?lottery_key=" + lotterykey + "&master_type=" + master_type
				+ "&max_id=" + maxid + "&count=" + count);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	
	}
	
	/**
	 * 期指排名列表 
	 */
	public void loadPeriodRankList(int requestCode, ResponseListener l,
			String lotterykey, int predict_id, int type, String issue,
			int maxRank, int count) {

		// Every argument is concatenated into the query; a null issue shows up as the text "null".
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/periodranklist?lottery_key="+lotterykey+"&predict_id="+predict_id+"&type="+type+"&issue="+issue+"&max_rank="+maxRank+"&count="+count);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	
	public void loadRankByType(int requestCode, ResponseListener l,
			String key, int rank_type) {

		// The rank type is appended as decimal text next to the lottery key.
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/rank?lottery_key="+key+"&rank_type="+rank_type);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadRankListFiltered(int requestCode, ResponseListener l,
			String key, int rank_type, int predict_id, String master_type, int is_predict,
			int max_rank,int count) {

		// Seven values build the query; the int ones become decimal text, e.g. is_predict 1 gives
		// "&is_predict=1".
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/ranklist?lottery_key="+key+
				"&rank_type="+rank_type+"&predict_id="+predict_id+"&master_type="+master_type+"&is_predict="
				+ is_predict+ "&max_rank="+max_rank+"&count="+count);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadCashoutAccount(final int requestCode, ResponseListener l) {
		// No parameters; resultType 3.
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/getaccount");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	/**
	 * 提现接口
	 */
	public void withdrawCash(int requestCode, String passwd, String amount,
			String cash_out_account_id, ResponseListener l) {
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/withdraw");
		// The password, amount and account id go together in a form-encoded body with
		// requestMethod 1.
		HashMap<String, String> parms = AppUtil.mapOf("passwd", passwd, "amount", amount, "cash_out_account_id", cash_out_account_id);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.postBody = AppUtil.formatUrlEncodedParams(parms).getBytes();
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	/**
	 * 身份证重审
	 */
	public void resetIdCardImages(int requestCode, String frontImage,
			String backImage, String handImage, ResponseListener l) {
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/cashout/resetidcard");
		// Uses the same keys as submitIdCardImages, with handImage under the key image, so the
		// server reads both calls the same way.
		HashMap<String, String> parms = AppUtil.mapOf("image", handImage, "image_front", frontImage, "image_back", backImage);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 1;
		spec.postBody = AppUtil.formatUrlEncodedParams(parms).getBytes();
		spec.responseListener = l;
		dispatch(spec);
		
		
	}
	
	public void loadAdEntryList(int requestCode, ResponseListener l) {

		// No parameters; resultType 3.
		final String url = UrlBuilder.getInstance().buildSecureUrl("/v7/config/addefind");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	
	}
	
	public void loadMyPurchase(int request_code, int max_id, ResponseListener l){
		
		String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/mypurchase");
		// max_id goes in the parameter map as decimal text, with requestMethod 0.
		HashMap<String, String> parms = AppUtil.mapOf("max_id", String.valueOf(max_id));
		RequestSpec spec = new RequestSpec();
		spec.requestCode = request_code;
		spec.url = url;
		spec.parameter = parms;
		spec.requestMethod = 0;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
		
	}
	
	public void loadMyRankInfo(final int requestCode, ResponseListener l){
		
		// No parameters; resultType 3 with requestMethod 0.
		String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/myinfo");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.requestMethod = 0;
		spec.resultType =	3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadMyFavMasters(int request_code, int max_id, String lottery_key, ResponseListener l){
		
		String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/myfav");
		// max_id and lottery_key are both sent through the parameter map.
		HashMap<String, String> parms = AppUtil.mapOf("max_id", String.valueOf(max_id), "lottery_key", lottery_key);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = request_code;
		spec.url = url;
		spec.requestMethod = 0;
		spec.parameter = parms;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
		
	}
	
	
	public void loadHotMasters(final int request_code, ResponseListener l){
		// No parameters; the listener receives the result without a parser.
		String url = UrlBuilder.getInstance().buildSecureUrl("/v6/rank/masterhot");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = request_code;
		spec.url = url;
		spec.requestMethod = 0;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
		
	}
	
	public void searchMasters(int request_code, String kword, int page, ResponseListener l){
		String url = UrlBuilder.getInstance().buildSecureUrl("/v6/rank/searchmaster");
		RequestSpec spec = new RequestSpec();
		spec.requestCode = request_code;
		spec.url = url;
		spec.requestMethod = 0;
		// The keyword and page go in the parameter map; page is sent as decimal text.
		spec.parameter = AppUtil.mapOf("kword", kword, "page", String.valueOf(page));
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadCurrentPredict(final int requestCode, ResponseListener l,
			String master_id, String lotteryKey, String issue, String first_pre_id) {
		// A null first_pre_id becomes an empty value, so the key is always present; the other
		// values are concatenated as given.
		String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/curpredict?master_id=" + master_id + 
									"&lottery_key=" + lotteryKey + "&issue=" + issue + "&first_pre_id=" + (first_pre_id == null ? "" : first_pre_id));
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadPreviousPredict(int requestCode, ResponseListener l,
			String master_id, String lotteryKey, String predictId, String maxId) {
		// All four values are concatenated into the query, so a null maxId shows up as the text
		// "null".
		String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/previouspredict?master_id=" + master_id + "&lottery_key=" + lotteryKey
				+ "&predict_id=" + predictId + "&max_id=" + maxId);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
		
	}
	
	public void setMasterFavorite(int requestCode, ResponseListener l,
			String master_id, String lotteryKey) {
		String url = "";
		// The request code picks the path: 1001 goes to favmaster and 1002 to unfavmaster; the
		// same code is also stored on the spec.
		if(requestCode == 1001)
			url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/favmaster?master_id=" + master_id + "&lottery_key=" + lotteryKey);
		else if(requestCode == 1002) {
			url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/unfavmaster?master_id=" + master_id + "&lottery_key=" + lotteryKey);
		}
		
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadUserPredictDetail(int requestCode, ResponseListener l,
			String masterId, String lotteryKey) {
		// Master id and lottery key go into the query; resultType 3.
		String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/userpredictdetail?master_id=" + masterId + "&lottery_key=" + lotteryKey);
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	
	public void loadPredictItems(final int requestCode, final ResponseListener l, String lotteryKey, String firstPredictId){
		// As in loadCurrentPredict, a null firstPredictId becomes an empty first_pre_id value so
		// the key is always in the query.
		String url = UrlBuilder.getInstance().buildSecureUrl("/v7/rank/predictitems?lottery_key=" + lotteryKey + "&first_pre_id=" + (firstPredictId == null ? "" : firstPredictId));
		RequestSpec spec = new RequestSpec();
		spec.requestCode = requestCode;
		spec.url = url;
		spec.resultType = 3;
		spec.responseListener = l;
		dispatch(spec);
	}
	

}
