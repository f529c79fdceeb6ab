package com.torsarex.base.fastService.dao;

import com.torsarex.base.fastService.ErrorMsg;
import com.torsarex.base.fastService.entities.entity.BaseEntity;
import com.torsarex.base.fastService.util.AppUtil;

import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * base dao
 *
 * @param <T> inherit {@link BaseEntity}
 */
@NoRepositoryBean
@Transactional
public interface BaseDao<T extends BaseEntity> extends JpaRepository<T, Long>, JpaSpecificationExecutor<T> {
    /**
     * get base dao by given class
     *
     * @param cls given entity class
     * @return base dao
     */
    @SuppressWarnings("unchecked")
    static <T extends BaseEntity> BaseDao<T> getInstance(Class<T> cls) {
        // The bean name is the simple class name with its first letter lowercased plus "Dao":
        // ApiDocument -> "apiDocumentDao". An empty simple name, as for an anonymous class, makes
        // substring throw.
        BaseDao<T> repository;
        String name = cls.getSimpleName().substring(0, 1).toLowerCase() + cls.getSimpleName().substring(1) + "Dao";
        // Any exception from the lookup is treated as "no such bean" and leads to creating one.
        try {
            // if exist the bean
            repository = (BaseDao<T>) AppUtil.getBean(name);
        } catch (Exception e) {
            // if not exist the bean create bean and register bean to spring
            repository = new BaseDaoImpl<>(cls, AppUtil.getBean(EntityManager.class));
            AutowireCapableBeanFactory factory = AppUtil.context.getAutowireCapableBeanFactory();
            DefaultListableBeanFactory df = (DefaultListableBeanFactory) factory;
            // Registering a singleton under the derived name lets later calls for the same class
            // find it. This cast requires the context's bean factory to be a
            // DefaultListableBeanFactory.
            try {
                df.registerSingleton(name, repository);
            } catch (IllegalStateException alreadyRegistered) {
                // Another thread registered this class's dao first; that one is used.
                repository = (BaseDao<T>) AppUtil.getBean(name);
            }
        }
        return repository;
    }

    /**
     * create query by given sql and result type with positional parameters
     *
     * @param sql         native sql
     * @param resultClass result type
     * @return {@link Query}
     */
    static <E> Query createQuery(String sql, Class<E> resultClass, Object... params) {
        Query query = newQuery(sql, resultClass);
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                // JPA positional parameters start at 1, so params[0] binds ?1 and params[1] binds
                // ?2. A null or empty array binds nothing.
                query.setParameter(i + 1, params[i]);
            }
        }
        return query;
    }

    /**
     * create query by given sql and result type with named parameters
     *
     * @param sql         native sql
     * @param resultClass result type
     * @return {@link Query}
     */
    static <E> Query createQuery(String sql, Class<E> resultClass, Map<String, Object> params) {
        Query query = newQuery(sql, resultClass);
        if (!CollectionUtils.isEmpty(params)) {
            // Each map key binds the named parameter with that name. JPA throws
            // IllegalArgumentException for a key the SQL does not declare.
            params.forEach(query::setParameter);
        }
        return query;
    }

    /**
     * create native sql query
     *
     * @param sql         sql
     * @param resultClass result type
     */
    @SuppressWarnings("unchecked")
    static <E> Query newQuery(String sql, Class<E> resultClass) {
        Query query;
        EntityManager entityManager = AppUtil.getBean(EntityManager.class);
        // A null or non-@Entity result class returns each row as a Map from column alias to value,
        // so in that case resultClass is only a cast target. @Entity classes are mapped by the
        // provider.
        if (resultClass == null || resultClass.getAnnotation(Entity.class) == null) { // not exist the @Entity
            query = entityManager.createNativeQuery(sql);
            // unwrap only succeeds when Hibernate is the JPA provider.
            NativeQueryImpl nativeQuery = query.unwrap(NativeQueryImpl.class);
            nativeQuery.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        } else {
            query = entityManager.createNativeQuery(sql, resultClass);
        }
        return query;
    }

    /**
     * get a list of objects by given sql
     *
     * @param sql         given sql
     * @param params      parameter
     * @param resultClass result class
     * @return return a list of results
     */
    static <E> List<E> getListBySql(String sql, Map<String, Object> params, Class<E> resultClass) {
        Query query = createQuery(sql, resultClass, params);
        // The list is unchecked: for a non-entity E, its elements are Maps whatever E says.
        return query.getResultList();
    }

    /**
     * get a single result by given sql
     *
     * @param sql         given sql
     * @param params      parameter
     * @param resultClass result class
     * @return return a single result
     */
    @SuppressWarnings("unchecked")
    static <E> E getBySql(String sql, Map<String, Object> params, Class<E> resultClass) {
        Query query = createQuery(sql, resultClass, params);
        // getSingleResult throws NoResultException for zero rows and NonUniqueResultException for
        // more than one.
        return (E) query.getSingleResult();
    }

    /**
     * update data by given sql
     *
     * @param sql    given sql
     * @param params parameter
     * @return affect rows
     */
    static int updateBySql(String sql, Map<String, Object> params) {
        // The null result class takes the map branch, but the transformer plays no part in
        // executeUpdate.
        Query query = createQuery(sql, null, params);
        // The caller must have an active transaction; otherwise executeUpdate throws
        // TransactionRequiredException.
        return query.executeUpdate();
    }

    /**
     * get a list of objects by given sql
     *
     * @param sql         given sql
     * @param params      parameter
     * @param resultClass result class
     * @return return a list of results
     */
    static <E> List<E> getListBySql(String sql, Class<E> resultClass, Object... params) {
        // This overload differs from the Map version only by argument order: the class comes
        // second and positional values follow.
        Query query = createQuery(sql, resultClass, params);
        return query.getResultList();
    }

    /**
     * get a single result by given sql
     *
     * @param sql         given sql
     * @param params      parameter
     * @param resultClass result class
     * @return return a single result
     */
    @SuppressWarnings("unchecked")
    static <E> E getBySql(String sql, Class<E> resultClass, Object... params) {
        Query query = createQuery(sql, resultClass, params);
        return (E) query.getSingleResult();
    }

    /**
     * update data by given sql
     *
     * @param sql    given sql
     * @param params parameter
     * @return affect rows
     */
    static int updateBySql(String sql, Object... params) {
        Query query = createQuery(sql, null, params);
        return query.executeUpdate();
    }

    /**
     * find a object by given id, if not exist then throw exception
     *
     * @param id       entity id
     * @param errorMsg error
     * @return find result
     */
    T findByIdOrElseThrow(Long id, ErrorMsg errorMsg);

    /**
     * find a object by given id, if not exist then throw exception
     *
     * @param id      entity id
     * @param errCode error code
     * @param errMsg  error message
     * @return find result
     */
    T findByIdOrElseThrow(Long id, int errCode, String errMsg);

    /**
     * find a object by given id, if not exist then return defaultValue
     *
     * @param id           entity id
     * @param defaultValue default value
     * @return find result or defaultValue
     */
    T findByIdOrElse(Long id, T defaultValue);

    /**
     * get an @Entity instance with given parameters
     *
     * @param parameters request parameters
     * @return the entity object found
     */
    T get(WhereInfo... parameters);

    /**
     * get an @Entity instance with given parameters
     *
     * @param parameters request parameters
     * @return the entity object found
     */
    T get(Map parameters);

    /**
     * get an @Entity list with given parameters
     *
     * @param parameters request parameters
     * @return the entity object list found
     */
    List<T> getAll(WhereInfo... parameters);

    /**
     * get an @Entity list with given parameters
     *
     * @param parameters request parameters
     * @return the entity object list found
     */
    List<T> getAll(Map parameters);

    /**
     * get an @Entity list with given parameters
     *
     * @param parameters request parameters
     * @param sort       sort info
     * @return the entity object list found
     */
    List<T> getAll(Sort sort, WhereInfo... parameters);

    /**
     * get an @Entity list with given parameters
     *
     * @param parameters request parameters
     * @param sort       sort info
     * @return the entity object list found
     */
    List<T> getAll(Map parameters, Sort sort);

    /**
     * get an @Entity page with given parameters
     *
     * @param pageable   page info
     * @param parameters request parameters
     * @return the entity object page found
     */
    Page<T> getList(Pageable pageable, WhereInfo... parameters);

    /**
     * get an @Entity page with given parameters
     *
     * @param pageable   page info
     * @param parameters request parameters
     * @return the entity object page found
     */
    Page<T> getList(Map parameters, Pageable pageable);

    /**
     * save entity object
     *
     * @param entity the object is handled
     * @return save result
     */
    Object save(Map entity);

    /**
     * update entity object
     *
     * @param entity the object is be handled
     * @return update result
     */
    Object update(T entity);

    /**
     * update entity object
     *
     * @param entity the object is be handled
     * @return updated entity count
     */
    int update(Map entity);

    /**
     * update entity object
     *
     * @param entity the object is be handled
     * @param where parameters
     * @return updated entity count
     */
    int update(Map entity, WhereInfo... where);

    /**
     * remove entity object
     *
     * @param entity the object is be removed
     * @return delete row count
     */
    int remove(Map entity);

    /**
     * remove entity object
     *
     * @param entity the object is be removed
     * @return delete rows
     */
    int remove(WhereInfo... entity);
}
