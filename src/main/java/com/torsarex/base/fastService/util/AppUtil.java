/*
 * Static access to Spring state for code that is not injected. The context field is filled when
 * Spring creates this component and must be set before any static getBean call.
 * getRequestConfigMap loads live api configurations once and then hands out the same concurrent
 * map.
 */
package com.torsarex.base.fastService.util;

import com.torsarex.base.fastService.dao.BaseDao;
import com.torsarex.base.fastService.dao.WhereInfo;
import com.torsarex.base.fastService.entities.entity.ApiRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class AppUtil implements ApplicationContextAware {
    /**
     * Null until Spring calls setApplicationContext.
     */
    public static ApplicationContext context;

    /**
     * 有效的api配置，按名称索引；首次使用时从数据库加载，之后由 saveApi 与 delete 维护
     */
    private static Map<String, ApiRequest> requestConfigMap;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> cls) {
        return context.getBean(cls);
    }

    public static Object getBean(String name) {
        return context.getBean(name);
    }

    /**
     * 当前请求的来源ip
     */
    public static String getIPAddress() {
        // Outside a request-bound thread, currentRequestAttributes throws IllegalStateException.
        // The address is the direct peer's address; forwarding headers are not read.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getRemoteAddr();
    }

    /**
     * synchronized so that concurrent first calls load the table only once.
     */
    public static synchronized Map<String, ApiRequest> getRequestConfigMap() {
        if (requestConfigMap == null) {
            Map<String, ApiRequest> map = new ConcurrentHashMap<>();
            // Only rows with dataState 0 are loaded; since names are unique, no entry overwrites
            // another.
            BaseDao.getInstance(ApiRequest.class).getAll(new WhereInfo("dataState", 0))
                    .forEach(api -> map.put(api.getName(), api));
            // The field is assigned only after the map is filled, so a failed load leaves it null
            // and the next call tries again.
            requestConfigMap = map;
        }
        return requestConfigMap;
    }
}
