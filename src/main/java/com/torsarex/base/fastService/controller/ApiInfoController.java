/*
 * Serves REST endpoints under /fast/api that first run the service's auth check, then save, fetch,
 * delete and list API records, and describe the application's model classes. getModelInfo collects
 * every .class file below the classpath root directory and loads each one. It sorts them into
 * service, request, response and entity maps: getServiceInfo supplies the method signatures, and
 * getFieldComment supplies the field metadata, recursing into nested models and collection element
 * types. The finished response is cached in a static field, so later calls return the first scan's
 * result.
 */
package com.torsarex.base.fastService.controller;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torsarex.base.fastService.annotation.Comment;
import com.torsarex.base.fastService.entities.Model;
import com.torsarex.base.fastService.entities.entity.ApiRequest;
import com.torsarex.base.fastService.entities.entity.BaseEntity;
import com.torsarex.base.fastService.entities.request.RequestModel;
import com.torsarex.base.fastService.entities.response.BaseResponse;
import com.torsarex.base.fastService.entities.response.ResponseModel;
import com.torsarex.base.fastService.entities.response.SimpleResponse;
import com.torsarex.base.fastService.enums.BaseErrorMsg;
import com.torsarex.base.fastService.exceptions.ResponseException;
import com.torsarex.base.fastService.service.ApiInfoService;
import com.torsarex.base.fastService.util.LogUtil;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/fast/api")
public class ApiInfoController {

    /**
     * Holds the result of the first successful scan and is shared by all instances; nothing clears
     * it, so classes added after that scan are never reported.
     */
    private static BaseResponse modelInfoResponse;

    @Autowired
    private ApiInfoService service;

    @PostMapping("/save")
    public Object saveApi(ApiRequest api) {
        // Every endpoint runs the service's auth check before any work; checkAuth returns nothing,
        // so the call goes ahead unless that check throws.
        checkAuth();
        return service.saveApi(api);
    }

    @PostMapping("/getInfo")
    public Object getApiInfo(@RequestParam Long id) {
        checkAuth();
        return service.getInfo(id);
    }

    @PostMapping("/delete")
    public Object deleteApiInfo(@RequestParam Long id) {
        checkAuth();
        return service.delete(id);
    }

    @PostMapping("/getList")
    public Object getList() {
        checkAuth();
        return service.getList();
    }

    @PostMapping("/getApiList")
    public Object getApiList() {
        checkAuth();
        return service.getApiList();
    }

    @PostMapping("/getModelInfo")
    public BaseResponse getModelInfo() {
        checkAuth();
        // An exception during a scan leaves this cache null, so the next call scans again.
        if (modelInfoResponse != null) {
            return modelInfoResponse;
        }
        // Scanning starts from the filesystem path of the root resource, and getClassNames gathers
        // every .class file below it.
        File f = new File(this.getClass().getResource("/").getPath());
        String rootPath = f.getPath();
        List<String> list = new ArrayList<>();
        getClassNames(list, f);
        Map<String, List> entityMap = new HashMap<>();
        Map<String, Map> serviceMap = new HashMap<>();
        Map<String, List> requestMap = new HashMap<>();
        Map<String, List> responseMap = new HashMap<>();
        SimpleResponse response = new SimpleResponse();
        for (String s : list) {
            try {
                // Turns a file path into a class name. For example, with rootPath /app/classes,
                // the path /app/classes/com/x/Foo.class becomes com.x.Foo.class and then
                // com.x.Foo; this assumes '/' separators.
                String className = s.replace(rootPath + "/", "").replaceAll("\\/", ".");
                className = className.substring(0, className.indexOf(".class"));
                // Class.forName initializes each class it loads, so the static initializer of
                // every scanned class runs here.
                Class clazz = Class.forName(className);
                Annotation[] annotations = clazz.getAnnotations();
                // Only @Service declared on the class itself is found here, because each
                // annotation instance is tested directly.
                for (Annotation annotation : annotations) {
                    if (annotation instanceof Service) {
                        serviceMap.put(className, getServiceInfo(clazz));
                    }
                }
                // The field list is built at most once per class and reused, so a class that is
                // both a request and a response or entity gets the same list in each map.
                List<Map> modelMap = null;
                if (RequestModel.class.isAssignableFrom(clazz)) {
                    // An empty parentName makes the field names top-level, and a null container
                    // starts a fresh recursion guard.
                    modelMap = getFieldComment(clazz, "", null);
                    requestMap.put(className, modelMap);
                }
                if (ResponseModel.class.isAssignableFrom(clazz)) {
                    if (modelMap == null) {
                        modelMap = getFieldComment(clazz, "", null);
                    }
                    responseMap.put(className, modelMap);
                }
                if (BaseEntity.class.isAssignableFrom(clazz)) {
                    if (modelMap == null) {
                        modelMap = getFieldComment(clazz, "", null);
                    }
                    entityMap.put(className, modelMap);
                }
            } catch (Exception e) {
                LogUtil.error("获取model信息异常", e);
                throw new ResponseException(BaseErrorMsg.SERVER_ERROR.code, "解析model类异常");
            }
        }
        response.put("entityInfo", entityMap);
        response.put("serviceInfo", serviceMap);
        response.put("requestInfo", requestMap);
        response.put("responseInfo", responseMap);
        modelInfoResponse = response;
        return response;
    }

    /**
     * Routes every endpoint through the one auth rule held by the service.
     */
    private void checkAuth() {
        service.checkAuth();
    }

    /**
     * 查询服务相关信息
     * key 方法名称
     * val string[] 输入类，返回类，返回类型(info list)
     */
    private Map<String, String[]> getServiceInfo(Class clazz) {

        Map<String, String[]> map = new HashMap<>();

        // getMethods returns public methods, including inherited ones; when a name is overloaded,
        // whichever method comes last in its unspecified order wins the map entry.
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            if (method.getReturnType() == void.class) {
                continue;
            }
            Class[] classes = method.getParameterTypes();
            // Only methods that return a value and take exactly one Map or RequestModel argument
            // are described.
            if (classes.length != 1) {
                continue;
            }
            Class pClass = classes[0];
            if (!Map.class.isAssignableFrom(pClass) && !RequestModel.class.isAssignableFrom(pClass)) {
                continue;
            }
            Class returnClass = method.getReturnType();
            String type = "info";
            // For List<Foo> or Page<Foo>, Foo is reported as the return class and the type becomes
            // "list"; a list of no named class, such as List<?>, keeps the list class.
            boolean isList = Collection.class.isAssignableFrom(returnClass) || Page.class.isAssignableFrom(returnClass);
            if (isList) {
                Type returnType = method.getGenericReturnType();
                if (returnType instanceof ParameterizedType && ((ParameterizedType) returnType).getActualTypeArguments()[0] instanceof Class) {
                    returnClass = (Class) ((ParameterizedType)returnType).getActualTypeArguments()[0];
                }
                type = "list";
            }
            // A return class that is not a response model is reported as java.lang.Object. For
            // example, List<String> yields java.lang.Object with type list.
            if (!ResponseModel.class.isAssignableFrom(returnClass)) {
                returnClass = Object.class;
            }
            // Any Map subtype is reported as java.util.Map. For example, a method taking HashMap
            // and returning a response model Resp yields java.util.Map, Resp's name, info.
            if (Map.class.isAssignableFrom(pClass)) {
                map.put(method.getName(), new String[]{"java.util.Map", returnClass.getName(), type});
            } else {
                map.put(method.getName(), new String[]{pClass.getName(), returnClass.getName(), type});
            }
        }
        return map;
    }

    /**
     * The greedy group runs from the first quote after the word comment to the last quote. For
     * example, varchar(20) comment 'user name' yields user name, but int comment 'a' default '0'
     * yields a' default '0.
     */
    private static final Pattern pattern = Pattern.compile("comment\\s+'(.*)'");

    /**
     * 获取model获取注释信息
     * @param clazz 类
     * @param parentName 上级属性
     * @return 类注释，parentName为null时，表示的是根目录
     */
    @SuppressWarnings("unchecked")
    private List<Map> getFieldComment(final Class clazz, final String parentName, List<String> classContainer) {
        // Each entry maps name, fullName, description and type, plus children for nested models
        // and lists.
        List<Map> fieldList = new ArrayList<>();
        Class temClass = clazz;
        List<Field> list = new ArrayList<>();
        // 避免出现递归循环
        if (classContainer != null && classContainer.contains(clazz.getName())) {
            return null;
        } else if (classContainer == null) {
            classContainer = new ArrayList<>();
        } else {
            classContainer.add(clazz.getName());
        }
        // Walks up to Object, so inherited fields, private and static ones included, follow the
        // class's own fields.
        while (temClass != null) {
            list.addAll(Arrays.asList(temClass.getDeclaredFields()));
            temClass = temClass.getSuperclass();
        }
        for (Field f : list) {
            // A field marked @JsonIgnore gets no entry at all, and so no children either.
            if (f.getAnnotation(JsonIgnore.class) != null) {
                continue;
            }
            Map fieldMap = new HashMap<>();
            fieldMap.put("name", f.getName());

            Comment comment = f.getAnnotation(Comment.class);
            Column column = f.getAnnotation(Column.class);
            String s = null;
            // The description is the non-empty @Comment value if there is one; otherwise the
            // quoted comment text from @Column's columnDefinition; otherwise an empty string.
            if (comment != null) {
                s = comment.value();
            }
            if (StringUtils.isEmpty(s) && column != null) {
                String definition = column.columnDefinition();
                if (!StringUtils.isEmpty(definition)) {
                    Matcher matcher = pattern.matcher(definition);
                    if (matcher.find()) {
                        s = matcher.group(1);
                    }
                }
            }
            if (s == null) {
                s = "";
            }

            // For example, parentName order with field items gives order.items, and at the top
            // level it gives just items.
            String fullName = StringUtils.isEmpty(parentName) ? f.getName() : parentName + "." + f.getName();
            fieldMap.put("fullName", fullName);
            fieldMap.put("description", s);
            fieldMap.put("type", f.getType().getSimpleName());
            // A model-typed field is reported as Object and expanded recursively, with its own
            // full name as the prefix for its children.
            if (Model.class.isAssignableFrom(f.getType())) {
                fieldMap.put("type", "Object");
                fieldMap.put("children", getFieldComment(f.getType(), fullName, classContainer));
            } else if (Collection.class.isAssignableFrom(f.getType())) {
                fieldMap.put("type", "List");
                // The element class comes from the first type argument, e.g. List<Item> expands
                // Item's fields; a raw List or a List<?> has no children.
                if (f.getGenericType() instanceof ParameterizedType
                        && ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] instanceof Class) {
                    ParameterizedType parameterizedType = (ParameterizedType) f.getGenericType();
                    Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                    Class c = (Class) actualTypeArguments[0];
                    fieldMap.put("children", getFieldComment(c, fullName, classContainer));
                }
            }
            fieldList.add(fieldMap);
        }
        // Pops the name this call pushed so that siblings can expand the same class again; every
        // push is matched by a pop, so by the time the root call reaches here the list is already
        // empty.
        if (classContainer.size() > 0) {
            classContainer.remove(classContainer.size() - 1);
        }
        return fieldList;
    }

    /**
     * 获取该目录下的所有class文件路径
     * @param list 结果列表
     * @param file 目录
     */
    private void getClassNames(List<String> list, File file) {
        // Depth-first walk; a directory that is empty or cannot be listed contributes nothing, and
        // files not ending in .class are ignored.
        if (file.isDirectory()) {
            File[] arr = file.listFiles();
            if (arr == null || arr.length == 0) {
                return;
            }
            for (File subFile : arr) {
                getClassNames(list, subFile);
            }
        } else if (file.getName().endsWith(".class")) {
            // Stores the full filesystem path, from which getModelInfo strips the root prefix to
            // form the class name.
            list.add(file.getPath());
        }
    }
}
