/*
 * A JPA repository for one entity class that adds map- and WhereInfo-driven queries, updates and
 * deletes to SimpleJpaRepository's. Every condition map passes through attributes, which keeps
 * only keys naming an entity attribute (inherited ones included) and converts each value to that
 * attribute's Java type. predicates turns the survivors into equality tests joined by AND. Reads
 * go through Specifications and findAll, while update and remove build criteria statements
 * executed directly on the EntityManager. The WhereInfo overloads just fold their pairs into an
 * ordered map and delegate.
 */
package com.torsarex.base.fastService.dao;

import com.torsarex.base.fastService.ErrorMsg;
import com.torsarex.base.fastService.entities.entity.BaseEntity;
import com.torsarex.base.fastService.exceptions.ResponseException;
import com.torsarex.base.fastService.util.JsonUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.EntityType;

import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * base dao implementation: conditions and map keys match entity attributes by equality, each
 * value converted to the attribute's type; keys that are no attribute are passed over
 *
 * @param <T> inherit {@link BaseEntity}
 */
public class BaseDaoImpl<T extends BaseEntity> extends SimpleJpaRepository<T, Long> implements BaseDao<T> {
    /**
     * Kept here because the criteria and metamodel code needs them.
     */
    private final Class<T> domainClass;
    private final EntityManager entityManager;

    public BaseDaoImpl(Class<T> domainClass, EntityManager entityManager) {
        super(domainClass, entityManager);
        this.domainClass = domainClass;
        this.entityManager = entityManager;
    }

    @Override
    public T findByIdOrElseThrow(Long id, ErrorMsg errorMsg) {
        return findByIdOrElseThrow(id, errorMsg.getCode(), errorMsg.getMessage());
    }

    @Override
    public T findByIdOrElseThrow(Long id, int errCode, String errMsg) {
        // Spring Data's findById throws IllegalArgumentException on a null id instead of reaching
        // the supplied error.
        return findById(id).orElseThrow(() -> new ResponseException(errCode, errMsg));
    }

    @Override
    public T findByIdOrElse(Long id, T defaultValue) {
        return findById(id).orElse(defaultValue);
    }

    @Override
    public T get(WhereInfo... parameters) {
        return get(toMap(parameters));
    }

    @Override
    public T get(Map parameters) {
        // The first row of page 0 with size 1, or null when nothing matches; no sort is given, so
        // among several matches the database picks which comes first.
        return getList(parameters, PageRequest.of(0, 1)).stream().findFirst().orElse(null);
    }

    @Override
    public List<T> getAll(WhereInfo... parameters) {
        return getAll(toMap(parameters));
    }

    @Override
    public List<T> getAll(Map parameters) {
        // An empty map gives cb.and() with no predicates, which is always true, so every row is
        // returned.
        return findAll(where(parameters));
    }

    @Override
    public List<T> getAll(Sort sort, WhereInfo... parameters) {
        return getAll(toMap(parameters), sort);
    }

    @Override
    public List<T> getAll(Map parameters, Sort sort) {
        return findAll(where(parameters), sort);
    }

    @Override
    public Page<T> getList(Pageable pageable, WhereInfo... parameters) {
        return getList(toMap(parameters), pageable);
    }

    @Override
    public Page<T> getList(Map parameters, Pageable pageable) {
        return findAll(where(parameters), pageable);
    }

    @Override
    public Object save(Map entity) {
        // Jackson builds the entity from the map and save inserts when id is null or merges
        // otherwise; the saved entity is returned.
        return save(JsonUtil.getJsonParser().convertValue(entity, domainClass));
    }

    @Override
    public Object update(T entity) {
        return save(entity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int update(Map entity) {
        Map<String, Object> values = new HashMap<>(entity);
        // id is taken out of the values so it becomes only the condition and is never set; the
        // copy keeps the caller's map intact.
        return update(values, new WhereInfo("id", values.remove("id")));
    }

    @Override
    public int update(Map entity, WhereInfo... where) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaUpdate<T> update = cb.createCriteriaUpdate(domainClass);
        Root<T> root = update.from(domainClass);
        // Keys naming no attribute are dropped. A bulk update bypasses the persistence context, so
        // entities already loaded keep their old values.
        attributes(entity).forEach(update::set);
        // With no condition keys the where clause holds no restriction and the statement applies
        // to every row.
        update.where(predicates(cb, root, toMap(where)));
        return entityManager.createQuery(update).executeUpdate();
    }

    @Override
    public int remove(Map entity) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaDelete<T> delete = cb.createCriteriaDelete(domainClass);
        // The same rule holds for delete: an empty condition map deletes every row of the table.
        delete.where(predicates(cb, delete.from(domainClass), entity));
        return entityManager.createQuery(delete).executeUpdate();
    }

    @Override
    public int remove(WhereInfo... entity) {
        return remove(toMap(entity));
    }

    private Specification<T> where(Map<?, ?> parameters) {
        return (root, query, cb) -> cb.and(predicates(cb, root, parameters));
    }

    private Predicate[] predicates(CriteriaBuilder cb, Root<T> root, Map<?, ?> parameters) {
        return attributes(parameters).entrySet().stream()
                .map(e -> cb.equal(root.get(e.getKey()), e.getValue())).toArray(Predicate[]::new);
    }

    /**
     * the entries whose key is an attribute of the entity, each value converted to its type
     */
    private Map<String, Object> attributes(Map<?, ?> parameters) {
        // EntityType.getAttributes includes attributes inherited from the mapped superclass, so id
        // and dataState match too.
        EntityType<T> type = entityManager.getMetamodel().entity(domainClass);
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys are compared with equals against attribute names, case-sensitive, so {"page": "0",
        // "dataState": "0"} keeps only dataState.
        parameters.forEach((key, value) -> type.getAttributes().stream()
                .filter(attribute -> attribute.getName().equals(key)).findFirst()
                .ifPresent(attribute -> map.put(attribute.getName(),
                        DefaultConversionService.getSharedInstance().convert(value, attribute.getJavaType()))));
        return map;
    }

    private static Map<String, Object> toMap(WhereInfo... where) {
        // Keeps the argument order; a repeated field keeps its last value.
        Map<String, Object> map = new LinkedHashMap<>();
        for (WhereInfo info : where) {
            map.put(info.getField(), info.getValue());
        }
        return map;
    }
}
