/*
 * Manages stored api request configs through the ApiRequest dao and keeps AppUtil's name-keyed
 * in-memory config map in step on save and delete. Deletes are soft: they set dataState to 1, and
 * list and path lookups only read rows whose dataState is 0. getApiList serializes the list with a
 * copied ObjectMapper whose filter writes only four fields of each api. checkAuth admits a caller
 * by IP, using the IpWhitelist table, the configured default list or the local host address.
 */
package com.torsarex.base.fastService.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.torsarex.base.fastService.dao.BaseDao;
import com.torsarex.base.fastService.dao.WhereInfo;
import com.torsarex.base.fastService.entities.entity.ApiRequest;
import com.torsarex.base.fastService.entities.entity.IpWhitelist;
import com.torsarex.base.fastService.entities.response.BaseResponse;
import com.torsarex.base.fastService.enums.BaseErrorMsg;
import com.torsarex.base.fastService.exceptions.ResponseException;
import com.torsarex.base.fastService.util.AppUtil;
import com.torsarex.base.fastService.util.JsonUtil;
import com.torsarex.base.fastService.util.LogUtil;

import java.net.Inet4Address;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class ApiInfoService {
    @Value("${fast.api.white-ip:127.0.0.1}")
    private List<String> whiteIp;

    /**
     * Resolves the ApiRequest dao on each call instead of holding it in a field.
     */
    private BaseDao<ApiRequest> getDao() {
        return BaseDao.getInstance(ApiRequest.class);
    }

    /**
     * 保存api配置
     */
    @Transactional
    public BaseResponse saveApi(ApiRequest api) {
        // The returned entity is kept, so the id and name used for the cache below come from the
        // stored row.
        api = getDao().save(api);
        Long id = api.getId();
        // The in-memory config map is keyed by name: this drops the api cached under its old name,
        // and replaces any cached api with the same name.
        AppUtil.getRequestConfigMap().values().removeIf(cached -> Objects.equals(cached.getId(), id));
        AppUtil.getRequestConfigMap().put(api.getName(), api);
        return new BaseResponse(api);
    }

    /**
     * 获取Api配置
     *
     * @param id id
     * @return 对象
     */
    public Object getInfo(Long id) {
        // Fails with DATA_NOT_EXISTED when no row has this id.
        ApiRequest api = getDao().findByIdOrElseThrow(id, BaseErrorMsg.DATA_NOT_EXISTED);
        return new BaseResponse(api);
    }

    /**
     * 根据api 请求路径，获取api请求信息
     *
     * @param pathName 请求路径
     * @return 保存好的请求信息
     */
    public ApiRequest getApiByPathName(String pathName) {
        // Looks up by path among live rows only (dataState 0), so a deleted api is not found here.
        return getDao().get(new WhereInfo("path", pathName),
                new WhereInfo("dataState", 0));
    }

    /**
     * 获取api配置集合
     *
     * @return 对象
     */
    public BaseResponse getList() {
        // Newest first by descending id, leaving out rows soft-deleted by delete.
        List<ApiRequest> list = BaseDao.getInstance(ApiRequest.class).getAll(Sort.by(Sort.Direction.DESC, "id"),
                new WhereInfo("dataState", 0));
        return new BaseResponse(list);
    }

    /**
     * 删除Api
     *
     * @param id id
     * @return 操作结果
     */
    @Transactional
    public BaseResponse delete(Long id) {
        ApiRequest api = getDao().findByIdOrElseThrow(id, BaseErrorMsg.DATA_NOT_EXISTED);
        // Soft delete: the row stays in the table but drops out of getList and getApiByPathName.
        api.setDataState((short) 1);
        getDao().save(api);
        // Removing by name works because saveApi keeps each cached api under its current name.
        AppUtil.getRequestConfigMap().remove(api.getName());
        return new BaseResponse();
    }

    /**
     * 获取api列表，只输出id、名称、路径和描述
     *
     * @return 序列化后的列表
     */
    public Object getApiList() {
        BaseResponse response = getList();
        SimpleFilterProvider filterProvider = new SimpleFilterProvider();
        // Filter ids other than ApiRequest that serialized classes may name are then ignored
        // instead of raising an error.
        filterProvider.setFailOnUnknownId(false);
        // Applies only to classes that declare the filter id "ApiRequest"; each api in the list
        // then carries just these four fields.
        filterProvider.addFilter("ApiRequest", SimpleBeanPropertyFilter
                .filterOutAllExcept("id", "name", "path", "description"));
        // A copy is configured so the shared ObjectMapper bean keeps no filter provider.
        ObjectMapper json = JsonUtil.createJsonParser();
        json.setFilterProvider(filterProvider);
        try {
            // Success yields a JSON string but failure yields a BaseResponse object, hence the
            // Object return type.
            return json.writeValueAsString(response);
        } catch (JsonProcessingException e) {
            String msg = "数据格式化异常";
            LogUtil.error(msg, e);
            return new BaseResponse(-1, msg);
        }
    }

    /**
     * 校验请求ip是否在白名单内或为本机ip，否则抛出异常
     */
    public void checkAuth() {
        // Stays null if the lookup fails, and then no request IP can match it.
        String localIp = null;
        try {
            localIp = Inet4Address.getLocalHost().getHostAddress();
        } catch (Exception e) {
            LogUtil.error("获取本机ip失败", e);
        }
        // The table is read on every check, so whitelist changes apply to the next request.
        List<IpWhitelist> list = BaseDao.getInstance(IpWhitelist.class).findAll();
        // An empty table keeps the current list, which starts as the configured default. Any rows
        // replace the list entirely, with a new list, so concurrent checks never see it half filled.
        if (!CollectionUtils.isEmpty(list)) {
            whiteIp = list.stream().map(IpWhitelist::getIp).collect(Collectors.toList());
        }
        String requestIp = AppUtil.getIPAddress();
        boolean isWhiteIp = whiteIp.contains("0.0.0.0") || whiteIp.contains(requestIp) || Objects.equals(localIp, requestIp);
        if (StringUtils.isEmpty(requestIp) || !isWhiteIp) {
            throw new ResponseException(BaseErrorMsg.SERVICE_NOT_EXISITED);
        }
    }
}
