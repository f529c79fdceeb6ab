/*
 * Runs a stored api configuration by name inside one transaction. The configuration comes from
 * AppUtil's cached map, and the optional RequestHandler may rewrite the parameters before the call
 * and the result after it. execute then dispatches on the configured type: the generic entity DAO
 * for CRUD, a reflective call to a service bean for custom, or a native statement with named
 * parameters for the SQL types. Exceptions thrown anywhere in the chain leave as ResponseException
 * or a runtime error, and under Spring's default rules a runtime error rolls the transaction back.
 */
package com.torsarex.base.fastService.controller;

import com.torsarex.base.fastService.RequestHandler;
import com.torsarex.base.fastService.dao.BaseDao;
import com.torsarex.base.fastService.dao.WhereInfo;
import com.torsarex.base.fastService.entities.entity.ApiRequest;
import com.torsarex.base.fastService.entities.entity.BaseEntity;
import com.torsarex.base.fastService.entities.request.RequestModel;
import com.torsarex.base.fastService.entities.response.BaseResponse;
import com.torsarex.base.fastService.enums.BaseErrorMsg;
import com.torsarex.base.fastService.exceptions.ResponseException;
import com.torsarex.base.fastService.service.GatewayService;
import com.torsarex.base.fastService.util.AppUtil;
import com.torsarex.base.fastService.util.JsonUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.annotation.RestController;

/**
 * 按名称执行已保存的api配置
 */
@RestController
@Transactional
public class GatewayController implements GatewayService {
    /**
     * Named parameters of a native sql, e.g. ":name".
     */
    private static final Pattern SQL_PARAMETER = Pattern.compile(":(\\w+)");

    /**
     * Optional hook; when no RequestHandler bean exists, an anonymous one is used, which compiles
     * only because every interface method has a default.
     */
    @Autowired
    private ObjectProvider<RequestHandler> requestHandler;

    @Override
    public BaseResponse requestByName(String requestName, Map params) {
        ApiRequest request = AppUtil.getRequestConfigMap().get(requestName);
        // An unknown name answers code 404 in the body.
        if (request == null) {
            throw new ResponseException(BaseErrorMsg.SERVICE_NOT_EXISITED);
        }
        RequestHandler handler = requestHandler.getIfAvailable(() -> new RequestHandler() { });
        Object response = handler.handleResponse(new BaseResponse(execute(request, handler.handleRequest(params, request))), request);
        return response instanceof BaseResponse ? (BaseResponse) response : new BaseResponse(response);
    }

    private Object execute(ApiRequest request, Map params) {
        // A null type makes this switch throw NullPointerException.
        switch (request.getType()) {
            case getOne:
                return getDao(request).get(live(params));
            case getList:
                // Paging defaults to page 0 and size 10, and String.valueOf lets request strings
                // such as "2" parse. A non-numeric value throws NumberFormatException, and
                // PageRequest.of rejects a negative page or a size below 1.
                return getDao(request).getList(live(params), PageRequest.of(Integer.parseInt(String.valueOf(params.getOrDefault("page", 0))),
                        Integer.parseInt(String.valueOf(params.getOrDefault("size", 10)))));
            case getAll:
                return getDao(request).getAll(live(params));
            case save:
                // save, update and remove add no dataState condition; remove deletes rows
                // outright.
                return getDao(request).save(params);
            case update:
                return getDao(request).update(params);
            case delete:
                // Soft delete, as the services delete: the row stays with dataState 1.
                return getDao(request).update(Collections.singletonMap("dataState", 1), new WhereInfo("id", params.get("id")));
            case remove:
                return getDao(request).remove(params);
            case custom:
                return invoke(request, params);
            case getOneBySql:
                return BaseDao.getBySql(request.getSql(), sqlParameters(request.getSql(), params), Map.class);
            case getListBySql:
                return BaseDao.getListBySql(request.getSql(), sqlParameters(request.getSql(), params), Map.class);
            // Any type not listed above runs as an update statement and returns its row count.
            default:
                return BaseDao.updateBySql(request.getSql(), sqlParameters(request.getSql(), params));
        }
    }

    @SuppressWarnings("unchecked")
    private static BaseDao<BaseEntity> getDao(ApiRequest request) {
        // A null class loader means the default one. An unknown name makes resolveClassName throw
        // IllegalArgumentException, and the cast does not check that the class extends BaseEntity.
        return BaseDao.getInstance((Class<BaseEntity>) ClassUtils.resolveClassName(request.getEntityName(), null));
    }

    /**
     * The parameters as conditions on live rows only.
     */
    @SuppressWarnings("unchecked")
    private static Map live(Map params) {
        // The copy leaves the caller's map intact and overrides any sent dataState, so {name: x,
        // dataState: 1} queries with dataState 0.
        Map conditions = new HashMap<>(params);
        conditions.put("dataState", 0);
        return conditions;
    }

    /**
     * Calls the service method that takes one Map or RequestModel, as getModelInfo lists them.
     */
    private static Object invoke(ApiRequest request, Map params) {
        Class<?> serviceClass = ClassUtils.resolveClassName(request.getServiceName(), null);
        // Takes the first public method with the configured name, a non-void return and exactly
        // one Map or RequestModel parameter; no match answers the not-existed code.
        Method method = Arrays.stream(serviceClass.getMethods())
                .filter(m -> m.getName().equals(request.getMethodName()) && m.getReturnType() != void.class && m.getParameterCount() == 1
                        && (Map.class.isAssignableFrom(m.getParameterTypes()[0]) || RequestModel.class.isAssignableFrom(m.getParameterTypes()[0])))
                .findFirst().orElseThrow(() -> new ResponseException(BaseErrorMsg.SERVICE_NOT_EXISITED));
        Class<?> type = method.getParameterTypes()[0];
        // A RequestModel parameter is built by Jackson from the map, so {name: "Ann"} becomes a
        // Greeting whose greet returns "Hello Ann".
        Object argument = Map.class.isAssignableFrom(type) ? params : JsonUtil.getJsonParser().convertValue(params, type);
        // The target is looked up as a bean by class, so the service must be registered in the
        // context; ReflectionUtils rethrows checked exceptions unchecked.
        return ReflectionUtils.invokeMethod(method, AppUtil.getBean(serviceClass), argument);
    }

    /**
     * The request parameters that the sql names.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> sqlParameters(String sql, Map params) {
        Map<String, Object> map = new HashMap<>();
        Matcher matcher = SQL_PARAMETER.matcher(sql);
        // Each ":name" found adds one key, so "where a = :a or b = :a" yields only {a: params.a};
        // a name the request lacks maps to null.
        while (matcher.find()) {
            map.put(matcher.group(1), params.get(matcher.group(1)));
        }
        return map;
    }
}
