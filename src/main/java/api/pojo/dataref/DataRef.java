package api.pojo.dataref;

/*
    Base of the data references that a plugin hands back to locate its data.
 */
public class DataRef {
}
