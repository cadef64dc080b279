/*
 * Builds, in one constructor, a description of a relational schema: a set of named, numbered
 * tables, each with a map of typed columns, an optional primary-key constraint string and a list
 * of index definition strings. The tables are made in one chain. Each createTable call stores the
 * table just filled into the inherited Tables map under its name and returns the next, still-empty
 * table, so a table appears in Tables only once its successor is started. The addField and
 * replaceField helpers put column definitions into a table's field map; replaceField returns a
 * fresh Field so that two puts fit into one statement. Because of the chain, the last table has to
 * be stored by hand at the end. Any lookup into Tables made during construction sees only the
 * tables already passed to createTable.
 */
package ru.belrorex.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds no fields of its own. All its work happens in the constructor, which fills the Tables map
 * it inherits from the multiversion Metadata base class. The types Table and Field are used
 * unqualified, and their constructors decide what each argument below means.
 */
public class Metadata extends ru.drarilix.multiversion.database.Metadata {

    /**
     * Fills Tables in a fixed order. Each block starts from the Table object returned by the
     * previous createTable call, adds columns, and optionally sets Constraint and Index. The next
     * createTable call then registers it. Reordering blocks changes which tables are already in
     * Tables when a later block reads from it, as the SalesHelp block does.
     */
    public Metadata() {
        // The base constructor runs before any table is built. The first createTable call writes
        // into Tables, so that map must already exist by then or the put throws a
        // NullPointerException.
        super();
        // The only table that is not returned by createTable. Every later table comes back from
        // the chain, and this one is passed to the first createTable call so that it gets
        // registered.
        Table table;
        // Firms gets id 0 and stays outside Tables until the createTable call that starts Clients.
        table = new Table("Firms", 0);
        // The four-argument Field constructor takes the length first, then the name, the type and
        // a boolean. In this file the flag is true only on single ID columns, and only in tables
        // that get no Constraint string.
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        // Every addField call passes the same text as the column name and as the map key. Lookups
        // such as Fields.get("ID") go by the key, so the two should stay equal.
        addField("DESCR", "nvarchar", 50, table.Fields, "DESCR");
        addField("Sort", "int", table.Fields, "Sort");
        addField("UseVAT", "bit", table.Fields, "UseVAT");
        addField("OfficialName", "nvarchar", 150, table.Fields, "OfficialName");
        addField("PaymentReq", "nvarchar", 200, table.Fields, "PaymentReq");
        addField("OfficialAddress", "nvarchar", 100, table.Fields, "OfficialAddress");
        addField("INN", "nchar", 20, table.Fields, "INN");
        addField("KPP", "nchar", 20, table.Fields, "KPP");
        addField("RegistrationCert", "nvarchar", 50, table.Fields, "RegistrationCert");
        addField("Rukovod", "nvarchar", 50, table.Fields, "Rukovod");
        addField("Predprin", "nvarchar", 50, table.Fields, "Predprin");
        addField("Bookkeeper", "nvarchar", 50, table.Fields, "Bookkeeper");
        addField("OKPO", "nchar", 10, table.Fields, "OKPO");
        // The Gruz columns repeat the sizes of the matching earlier columns: official name 150,
        // payment details 200, address 100, INN and KPP 20, OKPO 10.
        addField("GruzOfficialName", "nvarchar", 150, table.Fields, "GruzOfficialName");
        addField("GruzPaymentReq", "nvarchar", 200, table.Fields, "GruzPaymentReq");
        addField("GruzOfficialAddress", "nvarchar", 100, table.Fields, "GruzOfficialAddress");
        addField("GruzINN", "nchar", 20, table.Fields, "GruzINN");
        addField("GruzKPP", "nchar", 20, table.Fields, "GruzKPP");
        addField("GruzOKPO", "nchar", 10, table.Fields, "GruzOKPO");
        // A three-character fixed-width nchar column.
        addField("Prefix", "nchar", 3, table.Fields, "Prefix");
        // Registers Firms under its own Name, "Firms", and returns a new empty Clients table with
        // id 1. Each later block repeats this hand-off.
        Table clientsTable = createTable(Tables, table.Name, table, "Clients", 1);
        // replaceField puts the ID field (32-character nchar, flag true) under "ID" and returns
        // new Field("Sort","int"). The outer put then stores that field under "Sort", so this one
        // statement adds both columns to Clients.
        clientsTable.Fields.put("Sort", replaceField(clientsTable.Fields, "ID", new Field(32, "ID", "nchar", true), "Sort", "int"));
        // A direct put with new Field(length, name, type) builds the same kind of entry as
        // addField with a length. The only difference is that the key is written separately here.
        clientsTable.Fields.put("DESCR", new Field(50, "DESCR", "nvarchar"));
        clientsTable.Fields.put("PARENT", new Field(32, "PARENT", "nchar"));
        // Fixed-size types such as bit, int, double, money and datetime use the two-argument Field
        // constructor with no length.
        clientsTable.Fields.put("IsGroup", new Field("IsGroup", "bit"));
        clientsTable.Fields.put("Address", new Field(100, "Address", "nvarchar"));
        // Debt is stored as 45-character text, not as a numeric type, so any arithmetic on it has
        // to parse the value first.
        clientsTable.Fields.put("Debt", new Field(45, "Debt", "nvarchar"));
        clientsTable.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        clientsTable.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        clientsTable.Fields.put("OfficialName", new Field(150, "OfficialName", "nvarchar"));
        clientsTable.Fields.put("Gruzopoluch", new Field(150, "Gruzopoluch", "nvarchar"));
        clientsTable.Fields.put("PaymentReq", new Field(200, "PaymentReq", "nvarchar"));
        clientsTable.Fields.put("OfficialAddress", new Field(100, "OfficialAddress", "nvarchar"));
        clientsTable.Fields.put("INN", new Field(20, "INN", "nchar"));
        clientsTable.Fields.put("KPP", new Field(20, "KPP", "nchar"));
        // Color is an int column, as in the Goods and Tasks tables.
        clientsTable.Fields.put("Color", new Field("Color", "int"));
        clientsTable.Fields.put("Label", new Field("Label", "bit"));
        clientsTable.Fields.put("Discount", new Field(32, "Discount", "nchar"));
        clientsTable.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        clientsTable.Fields.put("PriceTypeNotEditable", new Field("PriceTypeNotEditable", "bit"));
        clientsTable.Fields.put("DiscountNotEditable", new Field("DiscountNotEditable", "bit"));
        // Phone is nchar(60), a fixed-width column. In NewClients it is nvarchar(100).
        clientsTable.Fields.put("Phone", new Field(60, "Phone", "nchar"));
        clientsTable.Fields.put("Email", new Field(50, "Email", "nvarchar"));
        clientsTable.Fields.put("OKPO", new Field(10, "OKPO", "nchar"));
        clientsTable.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        // Coordinates are double here. NewClients stores its Latitude and Longitude as money.
        clientsTable.Fields.put("Latitude", new Field("Latitude", "double"));
        clientsTable.Fields.put("Longitude", new Field("Longitude", "double"));
        clientsTable.Fields.put("Extra", new Field(150, "Extra", "nvarchar"));
        // text columns, like the fixed-size types, take no length argument.
        clientsTable.Fields.put("LongDescr", new Field("LongDescr", "text"));
        clientsTable.Fields.put("Picture", new Field(100, "Picture", "nvarchar"));
        clientsTable.Fields.put("GruzAddress", new Field(100, "GruzAddress", "nvarchar"));
        clientsTable.Fields.put("GruzOfficialAddress", new Field(100, "GruzOfficialAddress", "nvarchar"));
        clientsTable.Fields.put("GruzPaymentReq", new Field(200, "GruzPaymentReq", "nvarchar"));
        // The block ends with addField instead of a direct put. Both styles leave the same kind of
        // entry under the key.
        addField("IsEndCustomer", "int", clientsTable.Fields, "IsEndCustomer");
        // Builds the index definition from Name. For this table it yields "ClientsSort ON
        // Clients(Sort)", so the index name and the table name both follow a rename of the table.
        clientsTable.Index.add(clientsTable.Name + "Sort ON " + clientsTable.Name + "(Sort)");
        // Clients enters Tables here. The SalesHelp block later reads Tables.get("Clients"), so
        // that block must stay below this call.
        Table contractsTable = createTable(Tables, clientsTable.Name, clientsTable, "Contracts", 2);
        // The composite key names Client, ID and Firm. Each of these is added as a column just
        // below. Constraint is only a string, so setting it before the columns exist works.
        contractsTable.Constraint = "PK_ContractClient PRIMARY KEY (Client,ID,Firm)";
        // ID is added without the boolean flag, as in every table in this file that has a
        // Constraint.
        addField("ID", "nchar", 32, contractsTable.Fields, "ID");
        addField("Client", "nchar", 32, contractsTable.Fields, "Client");
        addField("Firm", "nchar", 32, contractsTable.Fields, "Firm");
        addField("DESCR", "nvarchar", 50, contractsTable.Fields, "DESCR");
        addField("PriceType", "nchar", 32, contractsTable.Fields, "PriceType");
        addField("Debt", "nvarchar", 45, contractsTable.Fields, "Debt");
        addField("Discount", "nchar", 32, contractsTable.Fields, "Discount");
        addField("Sort", "int", contractsTable.Fields, "Sort");
        // Same index pattern as Clients, giving "ContractsSort ON Contracts(Sort)".
        contractsTable.Index.add(contractsTable.Name + "Sort ON " + contractsTable.Name + "(Sort)");
        // GoodGroups, id 3, holds a tree: PARENT refers to another row's ID, and both are
        // 32-character nchar.
        Table goodGroupsTable = createTable(Tables, contractsTable.Name, contractsTable, "GoodGroups", 3);
        goodGroupsTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("Sort", "int", goodGroupsTable.Fields, "Sort");
        addField("DESCR", "nvarchar", 50, goodGroupsTable.Fields, "DESCR");
        addField("PARENT", "nchar", 32, goodGroupsTable.Fields, "PARENT");
        // Passing null as a third argument selects a three-argument Field constructor that differs
        // from the plain (name, type) one used elsewhere. The same call appears for HasItems in
        // ClientSegments and for Count in GoodActions.
        goodGroupsTable.Fields.put("HasItems", new Field("HasItems", "bit", null));
        goodGroupsTable.Index.add(goodGroupsTable.Name + "Sort ON " + goodGroupsTable.Name + "(Sort)");
        // Goods gets id 4. Its ID length of 32 is later copied into the SalesHelp Good column.
        Table goodsTable = createTable(Tables, goodGroupsTable.Name, goodGroupsTable, "Goods", 4);
        goodsTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("Sort", "int", goodsTable.Fields, "Sort");
        addField("DESCR", "nvarchar", 100, goodsTable.Fields, "DESCR");
        addField("Extra", "nvarchar", 150, goodsTable.Fields, "Extra");
        addField("FullName", "nvarchar", 100, goodsTable.Fields, "FullName");
        addField("Fract", "bit", goodsTable.Fields, "Fract");
        addField("PriceEditable", "bit", goodsTable.Fields, "PriceEditable");
        // VATValue is float, while the money amounts in the document tables use money.
        addField("VATValue", "float", goodsTable.Fields, "VATValue");
        addField("Picture", "nvarchar", 100, goodsTable.Fields, "Picture");
        addField("Color", "int", goodsTable.Fields, "Color");
        addField("Country", "nvarchar", 50, goodsTable.Fields, "Country");
        addField("GTD", "nvarchar", 30, goodsTable.Fields, "GTD");
        addField("Form", "nvarchar", 50, goodsTable.Fields, "Form");
        // LongDescr is text, as in Clients.
        addField("LongDescr", "text", goodsTable.Fields, "LongDescr");
        // CountryCode is a three-character char column, unlike the nchar used for most fixed-width
        // codes here.
        addField("CountryCode", "char", 3, goodsTable.Fields, "CountryCode");
        // IsMarkable and IsAvailableForSale are int, not bit, so values other than 0 and 1 fit.
        addField("IsMarkable", "int", goodsTable.Fields, "IsMarkable");
        addField("IsAvailableForSale", "int", goodsTable.Fields, "IsAvailableForSale");
        // Gives "GoodsSort ON Goods(Sort)".
        goodsTable.Index.add(goodsTable.Name + "Sort ON " + goodsTable.Name + "(Sort)");
        // Registers Goods, which the SalesHelp block looks up by name. The new table gets id 6, so
        // id 5 is not assigned by this constructor.
        Table goodRestsTable = createTable(Tables, goodsTable.Name, goodsTable, "GoodRests", 6);
        // Good uses the four-argument constructor with the flag false. GoodRests has no
        // Constraint, and the index on Good below is its only key-related definition.
        goodRestsTable.Fields.put("Good", new Field(32, "Good", "nchar", false));
        addField("Firm", "nchar", 32, goodRestsTable.Fields, "Firm");
        addField("Storage", "nchar", 32, goodRestsTable.Fields, "Storage");
        // Quantities held in Rest use the money type, which allows fractional amounts.
        addField("Rest", "money", goodRestsTable.Fields, "Rest");
        addField("Type", "int", goodRestsTable.Fields, "Type");
        // Gives "GoodRestsGood ON GoodRests(Good)".
        goodRestsTable.Index.add(goodRestsTable.Name + "Good ON " + goodRestsTable.Name + "(Good)");
        // In Units, one good can have several units, and the pair (Good, ID) is unique.
        Table unitsTable = createTable(Tables, goodRestsTable.Name, goodRestsTable, "Units", 7);
        unitsTable.Constraint = "PK_GoodUnit PRIMARY KEY (Good,ID)";
        addField("ID", "nchar", 32, unitsTable.Fields, "ID");
        addField("Good", "nchar", 32, unitsTable.Fields, "Good");
        addField("DESCR", "nvarchar", 10, unitsTable.Fields, "DESCR");
        // tinyint is the smallest integer type used in this file.
        addField("Type", "tinyint", unitsTable.Fields, "Type");
        // Coef is the unit coefficient, stored as money. The line-item tables keep a Coef column
        // of the same type.
        addField("Coef", "money", unitsTable.Fields, "Coef");
        addField("BarCode", "nvarchar", 30, unitsTable.Fields, "BarCode");
        addField("Weight", "money", unitsTable.Fields, "Weight");
        addField("Code", "char", 4, unitsTable.Fields, "Code");
        // Agents has only an ID key and a 50-character DESCR.
        Table agentsTable = createTable(Tables, unitsTable.Name, unitsTable, "Agents", 8);
        agentsTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("DESCR", "nvarchar", 50, agentsTable.Fields, "DESCR");
        // Discounts stores the discount amount as money next to a short 25-character DESCR.
        Table discountsTable = createTable(Tables, agentsTable.Name, agentsTable, "Discounts", 9);
        discountsTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("Discount", "money", discountsTable.Fields, "Discount");
        addField("DESCR", "nvarchar", 25, discountsTable.Fields, "DESCR");
        // PriceTypes has the same two-column shape as Agents, with a 25-character DESCR.
        Table priceTypesTable = createTable(Tables, discountsTable.Name, discountsTable, "PriceTypes", 10);
        priceTypesTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("DESCR", "nvarchar", 25, priceTypesTable.Fields, "DESCR");
        // Prices holds one price per (Good, PriceType) pair. Both key columns match the
        // 32-character ID length of Goods and PriceTypes.
        Table pricesTable = createTable(Tables, priceTypesTable.Name, priceTypesTable, "Prices", 11);
        pricesTable.Constraint = "PK_GoodPriceType PRIMARY KEY (Good,PriceType)";
        addField("Good", "nchar", 32, pricesTable.Fields, "Good");
        addField("PriceType", "nchar", 32, pricesTable.Fields, "PriceType");
        addField("Price", "money", pricesTable.Fields, "Price");
        // Invoices is the first document header table. Orders, ReceiptInvoices, PKOs, Inventories,
        // Movements, Loads and Unloads repeat most of its columns, each with its own definitions.
        Table invoicesTable = createTable(Tables, pricesTable.Name, pricesTable, "Invoices", 12);
        // replaceField stores ID as an int with length -1 and the flag true, then returns new
        // Field("Date","datetime"), which this put stores under "Date". The -1 length goes with
        // every int ID built this way in this file.
        invoicesTable.Fields.put("Date", replaceField(invoicesTable.Fields, "ID", new Field(-1, "ID", "int", true), "Date", "datetime"));
        // ExtId and the 32-character reference columns below have the same width as the nchar IDs
        // of Firms, Clients, Contracts, Storages and PriceTypes.
        invoicesTable.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        invoicesTable.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        invoicesTable.Fields.put("Client", new Field(32, "Client", "nchar"));
        invoicesTable.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        invoicesTable.Fields.put("Storage", new Field(32, "Storage", "nchar"));
        invoicesTable.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        // Sum is the document total as money. The line tables carry their own Sum per row.
        invoicesTable.Fields.put("Sum", new Field("Sum", "money"));
        invoicesTable.Fields.put("SelfDeliv", new Field("SelfDeliv", "bit"));
        invoicesTable.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        invoicesTable.Fields.put("Sent", new Field("Sent", "bit"));
        invoicesTable.Fields.put("Printed", new Field("Printed", "bit"));
        invoicesTable.Fields.put("Passable", new Field("Passable", "bit"));
        invoicesTable.Fields.put("PKOSum", new Field("PKOSum", "money"));
        // Delivery is a datetime column, separate from Date and CreateDate.
        invoicesTable.Fields.put("Delivery", new Field("Delivery", "datetime"));
        invoicesTable.Fields.put("Discount", new Field(32, "Discount", "nchar"));
        invoicesTable.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        // FormAnswer, Requisites and SentMessage are text with no length limit.
        invoicesTable.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        invoicesTable.Fields.put("Requisites", new Field("Requisites", "text"));
        invoicesTable.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        invoicesTable.Fields.put("SentMessage", new Field("SentMessage", "text"));
        invoicesTable.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        invoicesTable.Fields.put("WorkTime", new Field("WorkTime", "int"));
        invoicesTable.Fields.put("Task", new Field(32, "Task", "nchar"));
        invoicesTable.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        invoicesTable.Fields.put("PrintedCheck", new Field("PrintedCheck", "text"));
        // CreateDateTime, CreateLatitude and CreateLongitude appear in each document header table
        // of this file. CreateLatitude and CreateLongitude use double.
        invoicesTable.Fields.put("CreateDateTime", new Field("CreateDateTime", "datetime"));
        invoicesTable.Fields.put("CreateLatitude", new Field("CreateLatitude", "double"));
        invoicesTable.Fields.put("CreateLongitude", new Field("CreateLongitude", "double"));
        invoicesTable.Fields.put("NumberSecond", new Field(100, "NumberSecond", "nvarchar"));
        // PaymentType is int, and BankCard is text.
        invoicesTable.Fields.put("PaymentType", new Field("PaymentType", "int"));
        invoicesTable.Fields.put("BankCard", new Field("BankCard", "text"));
        // UniqueId closes the header definition and is also added to every header-like table that
        // follows.
        addField("UniqueId", "text", invoicesTable.Fields, "UniqueId");
        // InvoiceTables holds the rows of an invoice. The key (Doc, Good) allows one row per good
        // in each document.
        Table invoiceTablesTable = createTable(Tables, invoicesTable.Name, invoicesTable, "InvoiceTables", 13);
        invoiceTablesTable.Constraint = "PK_InvoiceGood PRIMARY KEY (Doc,Good)";
        addField("Index", "int", invoiceTablesTable.Fields, "Index");
        // Doc is int, the same type as the int ID of the Invoices header.
        addField("Doc", "int", invoiceTablesTable.Fields, "Doc");
        addField("Good", "nchar", 32, invoiceTablesTable.Fields, "Good");
        addField("Storage", "nchar", 32, invoiceTablesTable.Fields, "Storage");
        addField("Count", "money", invoiceTablesTable.Fields, "Count");
        addField("Unit", "nchar", 32, invoiceTablesTable.Fields, "Unit");
        // PriceTypeGood is a 32-character reference, the same width as a PriceTypes ID.
        addField("PriceTypeGood", "nchar", 32, invoiceTablesTable.Fields, "PriceTypeGood");
        addField("Coef", "money", invoiceTablesTable.Fields, "Coef");
        addField("BasePrice", "money", invoiceTablesTable.Fields, "BasePrice");
        addField("Sum", "money", invoiceTablesTable.Fields, "Sum");
        // ClientRest is the only decimal column in this file.
        addField("ClientRest", "decimal", invoiceTablesTable.Fields, "ClientRest");
        addField("Form", "nvarchar", 50, invoiceTablesTable.Fields, "Form");
        addField("FormAnswer", "text", invoiceTablesTable.Fields, "FormAnswer");
        addField("Bonus", "money", invoiceTablesTable.Fields, "Bonus");
        addField("Facing", "money", invoiceTablesTable.Fields, "Facing");
        addField("Requisites", "text", invoiceTablesTable.Fields, "Requisites");
        // On the rows, Discount is text, while the header's Discount is a 32-character nchar
        // reference.
        addField("Discount", "text", invoiceTablesTable.Fields, "Discount");
        // DiscountSum uses real, a floating type, unlike the money columns beside it.
        addField("DiscountSum", "real", invoiceTablesTable.Fields, "DiscountSum");
        addField("Series", "text", invoiceTablesTable.Fields, "Series");
        // Orders repeats the Invoices header column for column. A change to one header has to be
        // made to the other by hand if both must stay alike.
        Table ordersTable = createTable(Tables, invoiceTablesTable.Name, invoiceTablesTable, "Orders", 14);
        // Same trace as for Invoices: ID int with length -1 and flag true, then a Date datetime
        // column.
        ordersTable.Fields.put("Date", replaceField(ordersTable.Fields, "ID", new Field(-1, "ID", "int", true), "Date", "datetime"));
        ordersTable.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        ordersTable.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        ordersTable.Fields.put("Client", new Field(32, "Client", "nchar"));
        ordersTable.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        ordersTable.Fields.put("Storage", new Field(32, "Storage", "nchar"));
        ordersTable.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        ordersTable.Fields.put("Sum", new Field("Sum", "money"));
        ordersTable.Fields.put("SelfDeliv", new Field("SelfDeliv", "bit"));
        ordersTable.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        ordersTable.Fields.put("Sent", new Field("Sent", "bit"));
        ordersTable.Fields.put("Printed", new Field("Printed", "bit"));
        ordersTable.Fields.put("Passable", new Field("Passable", "bit"));
        ordersTable.Fields.put("PKOSum", new Field("PKOSum", "money"));
        ordersTable.Fields.put("Delivery", new Field("Delivery", "datetime"));
        ordersTable.Fields.put("Discount", new Field(32, "Discount", "nchar"));
        ordersTable.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        ordersTable.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        ordersTable.Fields.put("Requisites", new Field("Requisites", "text"));
        ordersTable.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        ordersTable.Fields.put("SentMessage", new Field("SentMessage", "text"));
        ordersTable.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        ordersTable.Fields.put("WorkTime", new Field("WorkTime", "int"));
        ordersTable.Fields.put("Task", new Field(32, "Task", "nchar"));
        ordersTable.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        ordersTable.Fields.put("PrintedCheck", new Field("PrintedCheck", "text"));
        ordersTable.Fields.put("CreateDateTime", new Field("CreateDateTime", "datetime"));
        ordersTable.Fields.put("CreateLatitude", new Field("CreateLatitude", "double"));
        ordersTable.Fields.put("CreateLongitude", new Field("CreateLongitude", "double"));
        ordersTable.Fields.put("NumberSecond", new Field(100, "NumberSecond", "nvarchar"));
        ordersTable.Fields.put("PaymentType", new Field("PaymentType", "int"));
        ordersTable.Fields.put("BankCard", new Field("BankCard", "text"));
        // Same closing UniqueId column as in Invoices.
        addField("UniqueId", "text", ordersTable.Fields, "UniqueId");
        // OrderTables mirrors InvoiceTables, with the key (Doc, Good).
        Table orderTablesTable = createTable(Tables, ordersTable.Name, ordersTable, "OrderTables", 15);
        orderTablesTable.Constraint = "PK_OrderGood PRIMARY KEY (Doc,Good)";
        addField("Index", "int", orderTablesTable.Fields, "Index");
        addField("Doc", "int", orderTablesTable.Fields, "Doc");
        addField("Good", "nchar", 32, orderTablesTable.Fields, "Good");
        addField("Storage", "nchar", 32, orderTablesTable.Fields, "Storage");
        addField("Count", "money", orderTablesTable.Fields, "Count");
        addField("Unit", "nchar", 32, orderTablesTable.Fields, "Unit");
        addField("PriceTypeGood", "nchar", 32, orderTablesTable.Fields, "PriceTypeGood");
        addField("Coef", "money", orderTablesTable.Fields, "Coef");
        addField("BasePrice", "money", orderTablesTable.Fields, "BasePrice");
        addField("Sum", "money", orderTablesTable.Fields, "Sum");
        addField("ClientRest", "decimal", orderTablesTable.Fields, "ClientRest");
        addField("Form", "nvarchar", 50, orderTablesTable.Fields, "Form");
        addField("FormAnswer", "text", orderTablesTable.Fields, "FormAnswer");
        addField("Bonus", "money", orderTablesTable.Fields, "Bonus");
        addField("Facing", "money", orderTablesTable.Fields, "Facing");
        addField("Requisites", "text", orderTablesTable.Fields, "Requisites");
        addField("Discount", "text", orderTablesTable.Fields, "Discount");
        addField("DiscountSum", "real", orderTablesTable.Fields, "DiscountSum");
        addField("Series", "text", orderTablesTable.Fields, "Series");
        // ReceiptInvoices keeps most of the invoice header but has no SelfDeliv, PKOSum or
        // Delivery column.
        Table receiptInvoicesTable = createTable(Tables, orderTablesTable.Name, orderTablesTable, "ReceiptInvoices", 16);
        // Same two-column ID and Date trace as in Invoices.
        receiptInvoicesTable.Fields.put("Date", replaceField(receiptInvoicesTable.Fields, "ID", new Field(-1, "ID", "int", true), "Date", "datetime"));
        receiptInvoicesTable.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        receiptInvoicesTable.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        receiptInvoicesTable.Fields.put("Client", new Field(32, "Client", "nchar"));
        receiptInvoicesTable.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        receiptInvoicesTable.Fields.put("Storage", new Field(32, "Storage", "nchar"));
        receiptInvoicesTable.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        receiptInvoicesTable.Fields.put("Discount", new Field(32, "Discount", "nchar"));
        receiptInvoicesTable.Fields.put("Sum", new Field("Sum", "money"));
        receiptInvoicesTable.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        receiptInvoicesTable.Fields.put("Sent", new Field("Sent", "bit"));
        receiptInvoicesTable.Fields.put("Printed", new Field("Printed", "bit"));
        receiptInvoicesTable.Fields.put("Passable", new Field("Passable", "bit"));
        receiptInvoicesTable.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        receiptInvoicesTable.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        receiptInvoicesTable.Fields.put("Requisites", new Field("Requisites", "text"));
        receiptInvoicesTable.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        receiptInvoicesTable.Fields.put("SentMessage", new Field("SentMessage", "text"));
        receiptInvoicesTable.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        receiptInvoicesTable.Fields.put("WorkTime", new Field("WorkTime", "int"));
        receiptInvoicesTable.Fields.put("Task", new Field(32, "Task", "nchar"));
        receiptInvoicesTable.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        receiptInvoicesTable.Fields.put("PrintedCheck", new Field("PrintedCheck", "text"));
        receiptInvoicesTable.Fields.put("CreateDateTime", new Field("CreateDateTime", "datetime"));
        receiptInvoicesTable.Fields.put("CreateLatitude", new Field("CreateLatitude", "double"));
        receiptInvoicesTable.Fields.put("CreateLongitude", new Field("CreateLongitude", "double"));
        receiptInvoicesTable.Fields.put("NumberSecond", new Field(100, "NumberSecond", "nvarchar"));
        receiptInvoicesTable.Fields.put("PaymentType", new Field("PaymentType", "int"));
        receiptInvoicesTable.Fields.put("BankCard", new Field("BankCard", "text"));
        addField("UniqueId", "text", receiptInvoicesTable.Fields, "UniqueId");
        // ReceiptInvoiceTables uses a smaller row layout than InvoiceTables, with no
        // PriceTypeGood, ClientRest, Facing, Discount or DiscountSum column.
        Table receiptInvoiceTablesTable = createTable(Tables, receiptInvoicesTable.Name, receiptInvoicesTable, "ReceiptInvoiceTables", 17);
        receiptInvoiceTablesTable.Constraint = "PK_ReceiptInvoiceGood PRIMARY KEY (Doc,Good)";
        addField("Index", "int", receiptInvoiceTablesTable.Fields, "Index");
        addField("Doc", "int", receiptInvoiceTablesTable.Fields, "Doc");
        addField("Good", "nchar", 32, receiptInvoiceTablesTable.Fields, "Good");
        addField("Storage", "nchar", 32, receiptInvoiceTablesTable.Fields, "Storage");
        addField("Count", "money", receiptInvoiceTablesTable.Fields, "Count");
        addField("Bonus", "money", receiptInvoiceTablesTable.Fields, "Bonus");
        addField("Unit", "nchar", 32, receiptInvoiceTablesTable.Fields, "Unit");
        addField("Coef", "money", receiptInvoiceTablesTable.Fields, "Coef");
        addField("BasePrice", "money", receiptInvoiceTablesTable.Fields, "BasePrice");
        addField("Sum", "money", receiptInvoiceTablesTable.Fields, "Sum");
        addField("Form", "nvarchar", 50, receiptInvoiceTablesTable.Fields, "Form");
        addField("FormAnswer", "text", receiptInvoiceTablesTable.Fields, "FormAnswer");
        addField("Requisites", "text", receiptInvoiceTablesTable.Fields, "Requisites");
        addField("Series", "text", receiptInvoiceTablesTable.Fields, "Series");
        // PKOs has no Storage, PriceType, Discount, Form or FormAnswer column. Instead it adds
        // DocReason as text.
        Table pkosTable = createTable(Tables, receiptInvoiceTablesTable.Name, receiptInvoiceTablesTable, "PKOs", 18);
        // Same two-column ID and Date trace as in Invoices.
        pkosTable.Fields.put("Date", replaceField(pkosTable.Fields, "ID", new Field(-1, "ID", "int", true), "Date", "datetime"));
        pkosTable.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        pkosTable.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        pkosTable.Fields.put("Client", new Field(32, "Client", "nchar"));
        pkosTable.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        pkosTable.Fields.put("DocReason", new Field("DocReason", "text"));
        pkosTable.Fields.put("Sum", new Field("Sum", "money"));
        pkosTable.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        pkosTable.Fields.put("Sent", new Field("Sent", "bit"));
        pkosTable.Fields.put("Printed", new Field("Printed", "bit"));
        pkosTable.Fields.put("Passable", new Field("Passable", "bit"));
        pkosTable.Fields.put("Requisites", new Field("Requisites", "text"));
        pkosTable.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        pkosTable.Fields.put("SentMessage", new Field("SentMessage", "text"));
        pkosTable.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        pkosTable.Fields.put("WorkTime", new Field("WorkTime", "int"));
        pkosTable.Fields.put("Task", new Field(32, "Task", "nchar"));
        pkosTable.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        pkosTable.Fields.put("PrintedCheck", new Field("PrintedCheck", "text"));
        pkosTable.Fields.put("CreateDateTime", new Field("CreateDateTime", "datetime"));
        pkosTable.Fields.put("CreateLatitude", new Field("CreateLatitude", "double"));
        pkosTable.Fields.put("CreateLongitude", new Field("CreateLongitude", "double"));
        pkosTable.Fields.put("NumberSecond", new Field(100, "NumberSecond", "nvarchar"));
        pkosTable.Fields.put("PaymentType", new Field("PaymentType", "int"));
        pkosTable.Fields.put("BankCard", new Field("BankCard", "text"));
        addField("UniqueId", "text", pkosTable.Fields, "UniqueId");
        // Ankets builds its int ID with a direct put and then switches to addField for the other
        // columns. Form here is nvarchar(32), while the invoice-style tables use nvarchar(50).
        Table anketsTable = createTable(Tables, pkosTable.Name, pkosTable, "Ankets", 19);
        anketsTable.Fields.put("ID", new Field(-1, "ID", "int", true));
        addField("Date", "datetime", anketsTable.Fields, "Date");
        addField("ExtId", "nchar", 32, anketsTable.Fields, "ExtId");
        addField("Form", "nvarchar", 32, anketsTable.Fields, "Form");
        addField("FormAnswer", "text", anketsTable.Fields, "FormAnswer");
        addField("Firm", "nchar", 32, anketsTable.Fields, "Firm");
        addField("Client", "nchar", 32, anketsTable.Fields, "Client");
        addField("Contract", "nchar", 32, anketsTable.Fields, "Contract");
        addField("Comment", "nvarchar", 100, anketsTable.Fields, "Comment");
        addField("Sent", "bit", anketsTable.Fields, "Sent");
        addField("Requisites", "text", anketsTable.Fields, "Requisites");
        addField("BackgroundSend", "bit", anketsTable.Fields, "BackgroundSend");
        addField("SentMessage", "text", anketsTable.Fields, "SentMessage");
        addField("CreateDate", "datetime", anketsTable.Fields, "CreateDate");
        addField("WorkTime", "int", anketsTable.Fields, "WorkTime");
        addField("Task", "nchar", 32, anketsTable.Fields, "Task");
        addField("ReceivedNumber", "nchar", 32, anketsTable.Fields, "ReceivedNumber");
        addField("CreateDateTime", "datetime", anketsTable.Fields, "CreateDateTime");
        addField("CreateLatitude", "double", anketsTable.Fields, "CreateLatitude");
        addField("CreateLongitude", "double", anketsTable.Fields, "CreateLongitude");
        addField("NumberSecond", "nvarchar", 100, anketsTable.Fields, "NumberSecond");
        addField("UniqueId", "text", anketsTable.Fields, "UniqueId");
        // AnketaTables defines no Constraint and no index, only the four row columns.
        Table anketaTablesTable = createTable(Tables, anketsTable.Name, anketsTable, "AnketaTables", 20);
        addField("Index", "int", anketaTablesTable.Fields, "Index");
        addField("Doc", "int", anketaTablesTable.Fields, "Doc");
        addField("Good", "nchar", 32, anketaTablesTable.Fields, "Good");
        addField("FormAnswer", "text", anketaTablesTable.Fields, "FormAnswer");
        // Reports adds its ID through addField, so it gets neither the flag nor a Constraint.
        Table reportsTable = createTable(Tables, anketaTablesTable.Name, anketaTablesTable, "Reports", 21);
        addField("ID", "nchar", 32, reportsTable.Fields, "ID");
        addField("DESCR", "nvarchar", 40, reportsTable.Fields, "DESCR");
        // LOADR, PERIODR and the Use flags below are bit columns.
        addField("LOADR", "bit", reportsTable.Fields, "LOADR");
        addField("PERIODR", "bit", reportsTable.Fields, "PERIODR");
        addField("UseClient", "bit", reportsTable.Fields, "UseClient");
        addField("UseContract", "bit", reportsTable.Fields, "UseContract");
        addField("UseGood", "bit", reportsTable.Fields, "UseGood");
        addField("UseStorage", "bit", reportsTable.Fields, "UseStorage");
        // ClientsGPS keys coordinates by a 32-character ID.
        Table clientsGPSTable = createTable(Tables, reportsTable.Name, reportsTable, "ClientsGPS", 22);
        clientsGPSTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("Latitude", "double", clientsGPSTable.Fields, "Latitude");
        addField("Longitude", "double", clientsGPSTable.Fields, "Longitude");
        // Routes has no ID column. A row is identified only by its Client, WeekDay and Sequence
        // values.
        Table routesTable = createTable(Tables, clientsGPSTable.Name, clientsGPSTable, "Routes", 23);
        addField("Client", "nchar", 32, routesTable.Fields, "Client");
        addField("WeekDay", "int", routesTable.Fields, "WeekDay");
        addField("Sequence", "int", routesTable.Fields, "Sequence");
        // Properties attaches a Value to an object given by TableID and ObjectID.
        Table propertiesTable = createTable(Tables, routesTable.Name, routesTable, "Properties", 24);
        addField("PropertyID", "nchar", 32, propertiesTable.Fields, "PropertyID");
        addField("TableID", "int", propertiesTable.Fields, "TableID");
        addField("ObjectID", "nchar", 32, propertiesTable.Fields, "ObjectID");
        addField("Value", "nvarchar", 500, propertiesTable.Fields, "Value");
        // The key includes Value, nvarchar(500), so one property can hold several distinct values
        // for the same object.
        propertiesTable.Constraint = "PK_Properties PRIMARY KEY (PropertyID,TableID,ObjectID,Value)";
        // SalesHelp holds one row per client and good.
        Table salesHelpTable = createTable(Tables, propertiesTable.Name, propertiesTable, "SalesHelp", 25);
        salesHelpTable.Constraint = "PK_ClientGood PRIMARY KEY (Client,Good)";
        // Copies the length of the Clients ID instead of writing it out. Clients' ID was built
        // with length 32, so Client here is nchar(32). The cast is needed because Fields.get
        // returns Object from the raw map, and the lookup returns null if Clients were not yet in
        // Tables.
        salesHelpTable.Fields.put("Client", new Field(((Field) Tables.get("Clients").Fields.get("ID")).Length, "Client", "nchar"));
        // Same copy for Goods, whose ID was also built with length 32. It works only because the
        // Goods table was registered when GoodRests was started.
        salesHelpTable.Fields.put("Good", new Field(((Field) Tables.get("Goods").Fields.get("ID")).Length, "Good", "nchar"));
        // SalesPlan and SalesHistory are fixed-width nchar(50) columns.
        addField("SalesPlan", "nchar", 50, salesHelpTable.Fields, "SalesPlan");
        addField("SalesHistory", "nchar", 50, salesHelpTable.Fields, "SalesHistory");
        // Messages links a message to any object through TableID and ObjectID, as Properties does.
        Table messagesTable = createTable(Tables, salesHelpTable.Name, salesHelpTable, "Messages", 26);
        messagesTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("DateTime", "datetime", messagesTable.Fields, "DateTime");
        addField("Author", "nchar", 50, messagesTable.Fields, "Author");
        addField("TableID", "int", messagesTable.Fields, "TableID");
        addField("ObjectID", "nchar", 32, messagesTable.Fields, "ObjectID");
        addField("Theme", "nchar", 25, messagesTable.Fields, "Theme");
        addField("Body", "nvarchar", 250, messagesTable.Fields, "Body");
        // ActualDate is the only column of type date here. The other time columns use datetime.
        addField("ActualDate", "date", messagesTable.Fields, "ActualDate");
        addField("Status", "int", messagesTable.Fields, "Status");
        addField("ToDo", "bit", messagesTable.Fields, "ToDo");
        // Settings has a 50-character ID, wider than the 32-character IDs elsewhere.
        Table settingsTable = createTable(Tables, messagesTable.Name, messagesTable, "Settings", 27);
        settingsTable.Fields.put("ID", new Field(50, "ID", "nchar", true));
        addField("Value", "nvarchar", 100, settingsTable.Fields, "Value");
        Table formsTable = createTable(Tables, settingsTable.Name, settingsTable, "Forms", 28);
        // Forms uses an nvarchar ID. Body is ntext.
        formsTable.Fields.put("ID", new Field(50, "ID", "nvarchar", true));
        addField("Body", "ntext", formsTable.Fields, "Body");
        addField("UseChannel", "bit", formsTable.Fields, "UseChannel");
        addField("UseSegment", "nchar", 32, formsTable.Fields, "UseSegment");
        // NewClients has its own int ID, separate from the Client column that refers to a Clients
        // row.
        Table newClientsTable = createTable(Tables, formsTable.Name, formsTable, "NewClients", 29);
        newClientsTable.Fields.put("ID", new Field(-1, "ID", "int", true));
        newClientsTable.Fields.put("Client", new Field(32, "Client", "nchar"));
        newClientsTable.Fields.put("Date", new Field("Date", "datetime"));
        newClientsTable.Fields.put("DESCR", new Field(100, "DESCR", "nvarchar"));
        newClientsTable.Fields.put("OfficialName", new Field(150, "OfficialName", "nvarchar"));
        // INN, KPP and OKPO are nvarchar here, while Clients stores them as nchar.
        newClientsTable.Fields.put("INN", new Field(20, "INN", "nvarchar"));
        newClientsTable.Fields.put("KPP", new Field(20, "KPP", "nvarchar"));
        newClientsTable.Fields.put("OKPO", new Field(10, "OKPO", "nvarchar"));
        newClientsTable.Fields.put("IsOrganization", new Field("IsOrganization", "bit"));
        newClientsTable.Fields.put("IsBuyer", new Field("IsBuyer", "bit"));
        newClientsTable.Fields.put("IsSeller", new Field("IsSeller", "bit"));
        newClientsTable.Fields.put("Address", new Field(150, "Address", "nvarchar"));
        newClientsTable.Fields.put("OfficialAddress", new Field(150, "OfficialAddress", "nvarchar"));
        newClientsTable.Fields.put("ContactPerson", new Field(100, "ContactPerson", "nvarchar"));
        newClientsTable.Fields.put("Phone", new Field(100, "Phone", "nvarchar"));
        newClientsTable.Fields.put("Email", new Field(50, "Email", "nvarchar"));
        // Coordinates here are money, not the double used in Clients and ClientsGPS.
        newClientsTable.Fields.put("Latitude", new Field("Latitude", "money"));
        newClientsTable.Fields.put("Longitude", new Field("Longitude", "money"));
        newClientsTable.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        newClientsTable.Fields.put("Comment", new Field(200, "Comment", "nvarchar"));
        newClientsTable.Fields.put("Sent", new Field("Sent", "bit"));
        newClientsTable.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        newClientsTable.Fields.put("WorkTime", new Field("WorkTime", "int"));
        newClientsTable.Fields.put("Account", new Field(20, "Account", "nvarchar"));
        // BIK is nvarchar(9). Account and CorrAccount are 20 characters each.
        newClientsTable.Fields.put("BIK", new Field(9, "BIK", "nvarchar"));
        newClientsTable.Fields.put("CorrAccount", new Field(20, "CorrAccount", "nvarchar"));
        newClientsTable.Fields.put("BankName", new Field(100, "BankName", "nvarchar"));
        newClientsTable.Fields.put("BankTown", new Field(50, "BankTown", "nvarchar"));
        newClientsTable.Fields.put("Requisites", new Field("Requisites", "text"));
        newClientsTable.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        newClientsTable.Fields.put("SentMessage", new Field("SentMessage", "text"));
        newClientsTable.Fields.put("CreateDateTime", new Field("CreateDateTime", "datetime"));
        newClientsTable.Fields.put("CreateLatitude", new Field("CreateLatitude", "double"));
        newClientsTable.Fields.put("CreateLongitude", new Field("CreateLongitude", "double"));
        newClientsTable.Fields.put("NumberSecond", new Field(100, "NumberSecond", "nvarchar"));
        addField("UniqueId", "text", newClientsTable.Fields, "UniqueId");
        // ClientSegments repeats the GoodGroups tree layout, including HasItems with a null third
        // argument.
        Table clientSegmentsTable = createTable(Tables, newClientsTable.Name, newClientsTable, "ClientSegments", 30);
        clientSegmentsTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("Sort", "int", clientSegmentsTable.Fields, "Sort");
        addField("DESCR", "nvarchar", 50, clientSegmentsTable.Fields, "DESCR");
        addField("PARENT", "nchar", 32, clientSegmentsTable.Fields, "PARENT");
        clientSegmentsTable.Fields.put("HasItems", new Field("HasItems", "bit", null));
        // ClientSegmentAssign is a plain pair table with no Constraint.
        Table clientSegmentAssignTable = createTable(Tables, clientSegmentsTable.Name, clientSegmentsTable, "ClientSegmentAssign", 31);
        addField("Client", "nchar", 32, clientSegmentAssignTable.Fields, "Client");
        addField("Segment", "nchar", 32, clientSegmentAssignTable.Fields, "Segment");
        // The index lists Segment before Client, and its name does not take the table-name prefix
        // used elsewhere. The string reads "CSASegment ON ClientSegmentAssign(Segment,Client)".
        clientSegmentAssignTable.Index.add("CSASegment ON " + clientSegmentAssignTable.Name + "(Segment,Client)");
        // Requisites describes extra fields: which table and field they belong to, a data type
        // code and whether they are required.
        Table requisitesTable = createTable(Tables, clientSegmentAssignTable.Name, clientSegmentAssignTable, "Requisites", 32);
        requisitesTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("DESCR", "nchar", 50, requisitesTable.Fields, "DESCR");
        // This call uses the overload with a length, so the int column is given length 50.
        addField("TableID", "int", 50, requisitesTable.Fields, "TableID");
        addField("FieldID", "nchar", 32, requisitesTable.Fields, "FieldID");
        addField("DataType", "int", requisitesTable.Fields, "DataType");
        addField("Required", "bit", requisitesTable.Fields, "Required");
        // ReqValues lists the values of a requisite. DefaultValue is a bit flag.
        Table reqValuesTable = createTable(Tables, requisitesTable.Name, requisitesTable, "ReqValues", 33);
        reqValuesTable.Fields.put("ID", new Field(32, "ID", "nchar", true));
        addField("Requisite", "nchar", 32, reqValuesTable.Fields, "Requisite");
        addField("Link", "nchar", 32, reqValuesTable.Fields, "Link");
        addField("DESCR", "nvarchar", 500, reqValuesTable.Fields, "DESCR");
        addField("DefaultValue", "bit", reqValuesTable.Fields, "DefaultValue");
        // Tasks keys rows by the pair (ID, Date), so one task ID can appear once for each date.
        Table tasksTable = createTable(Tables, reqValuesTable.Name, reqValuesTable, "Tasks", 34);
        tasksTable.Constraint = "PK_IDDate PRIMARY KEY (ID,Date)";
        addField("ID", "nchar", 32, tasksTable.Fields, "ID");
        addField("Type", "int", tasksTable.Fields, "Type");
        addField("Extra", "nvarchar", 50, tasksTable.Fields, "Extra");
        // Date and EndDate are nvarchar(20), so the key compares them as text, not as datetime.
        addField("Date", "nvarchar", 20, tasksTable.Fields, "Date");
        addField("Client", "nchar", 32, tasksTable.Fields, "Client");
        addField("DESCR", "text", tasksTable.Fields, "DESCR");
        addField("Color", "int", tasksTable.Fields, "Color");
        addField("EndDate", "nvarchar", 20, tasksTable.Fields, "EndDate");
        addField("Picture", "nvarchar", 100, tasksTable.Fields, "Picture");
        // TaskReports has an int ID and refers to a task through the 32-character Task column.
        Table taskReportsTable = createTable(Tables, tasksTable.Name, tasksTable, "TaskReports", 35);
        taskReportsTable.Fields.put("ID", new Field(-1, "ID", "int", true));
        addField("Date", "datetime", taskReportsTable.Fields, "Date");
        addField("ExtId", "nchar", 32, taskReportsTable.Fields, "ExtId");
        addField("Task", "nchar", 32, taskReportsTable.Fields, "Task");
        addField("Client", "nchar", 32, taskReportsTable.Fields, "Client");
        // Status is a bit column here, while Messages stores Status as int.
        addField("Status", "bit", taskReportsTable.Fields, "Status");
        addField("Report", "nvarchar", 500, taskReportsTable.Fields, "Report");
        addField("Sent", "bit", taskReportsTable.Fields, "Sent");
        addField("BackgroundSend", "bit", taskReportsTable.Fields, "BackgroundSend");
        addField("SentMessage", "text", taskReportsTable.Fields, "SentMessage");
        addField("CreateDate", "datetime", taskReportsTable.Fields, "CreateDate");
        addField("WorkTime", "int", taskReportsTable.Fields, "WorkTime");
        addField("CreateDateTime", "datetime", taskReportsTable.Fields, "CreateDateTime");
        addField("CreateLatitude", "double", taskReportsTable.Fields, "CreateLatitude");
        addField("CreateLongitude", "double", taskReportsTable.Fields, "CreateLongitude");
        addField("NumberSecond", "nvarchar", 100, taskReportsTable.Fields, "NumberSecond");
        addField("UniqueId", "text", taskReportsTable.Fields, "UniqueId");
        // Photos uses a varchar(100) ID and stores the file Path as text.
        Table photosTable = createTable(Tables, taskReportsTable.Name, taskReportsTable, "Photos", 36);
        addField("ID", "varchar", 100, photosTable.Fields, "ID");
        addField("ObjectId", "nchar", 32, photosTable.Fields, "ObjectId");
        addField("ObjectType", "int", photosTable.Fields, "ObjectType");
        addField("Path", "text", photosTable.Fields, "Path");
        addField("Sent", "bit", photosTable.Fields, "Sent");
        // The index text names the table literally, not through Name, so it reads "OT ON
        // Photos(ObjectId,ObjectType,Path)" whatever photosTable.Name is.
        photosTable.Index.add("OT ON Photos(ObjectId,ObjectType,Path)");
        // Inventories follows the invoice header without Contract, Discount, Passable, PKOSum,
        // Delivery, PaymentType or BankCard.
        Table inventoriesTable = createTable(Tables, photosTable.Name, photosTable, "Inventories", 37);
        // Same two-column ID and Date trace as in Invoices.
        inventoriesTable.Fields.put("Date", replaceField(inventoriesTable.Fields, "ID", new Field(-1, "ID", "int", true), "Date", "datetime"));
        inventoriesTable.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        inventoriesTable.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        inventoriesTable.Fields.put("Client", new Field(32, "Client", "nchar"));
        inventoriesTable.Fields.put("Storage", new Field(32, "Storage", "nchar"));
        inventoriesTable.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        inventoriesTable.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        inventoriesTable.Fields.put("Sent", new Field("Sent", "bit"));
        inventoriesTable.Fields.put("Printed", new Field("Printed", "bit"));
        inventoriesTable.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        inventoriesTable.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        inventoriesTable.Fields.put("Requisites", new Field("Requisites", "text"));
        inventoriesTable.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        inventoriesTable.Fields.put("SentMessage", new Field("SentMessage", "text"));
        inventoriesTable.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        inventoriesTable.Fields.put("WorkTime", new Field("WorkTime", "int"));
        inventoriesTable.Fields.put("Task", new Field(32, "Task", "nchar"));
        inventoriesTable.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        inventoriesTable.Fields.put("CreateDateTime", new Field("CreateDateTime", "datetime"));
        inventoriesTable.Fields.put("CreateLatitude", new Field("CreateLatitude", "double"));
        inventoriesTable.Fields.put("CreateLongitude", new Field("CreateLongitude", "double"));
        inventoriesTable.Fields.put("NumberSecond", new Field(100, "NumberSecond", "nvarchar"));
        addField("UniqueId", "text", inventoriesTable.Fields, "UniqueId");
        // InventoryTables stores a single Price per row, where the invoice rows have BasePrice and
        // Sum. Its key is (Doc, Good).
        Table inventoryTablesTable = createTable(Tables, inventoriesTable.Name, inventoriesTable, "InventoryTables", 38);
        inventoryTablesTable.Constraint = "PK_InventoryGood PRIMARY KEY (Doc,Good)";
        addField("Index", "int", inventoryTablesTable.Fields, "Index");
        addField("Doc", "int", inventoryTablesTable.Fields, "Doc");
        addField("Good", "nchar", 32, inventoryTablesTable.Fields, "Good");
        addField("Count", "money", inventoryTablesTable.Fields, "Count");
        addField("Unit", "nchar", 32, inventoryTablesTable.Fields, "Unit");
        addField("Coef", "money", inventoryTablesTable.Fields, "Coef");
        addField("Price", "money", inventoryTablesTable.Fields, "Price");
        addField("Form", "nvarchar", 50, inventoryTablesTable.Fields, "Form");
        addField("FormAnswer", "text", inventoryTablesTable.Fields, "FormAnswer");
        addField("Requisites", "text", inventoryTablesTable.Fields, "Requisites");
        // Storages gives its ID type as nvarchar, while other 32-character IDs here use nchar.
        Table storagesTable = createTable(Tables, inventoryTablesTable.Name, inventoryTablesTable, "Storages", 39);
        storagesTable.Fields.put("ID", new Field(32, "ID", "nvarchar", true));
        addField("Sort", "int", storagesTable.Fields, "Sort");
        addField("DESCR", "nvarchar", 50, storagesTable.Fields, "DESCR");
        // PrnForms is keyed by the pair (DESCR, ObjectId) and keeps the form Body as ntext.
        Table prnFormsTable = createTable(Tables, storagesTable.Name, storagesTable, "PrnForms", 40);
        addField("DESCR", "nvarchar", 30, prnFormsTable.Fields, "DESCR");
        addField("ObjectId", "int", prnFormsTable.Fields, "ObjectId");
        addField("Body", "ntext", prnFormsTable.Fields, "Body");
        prnFormsTable.Constraint = "PK_PrnForms PRIMARY KEY (DESCR, ObjectId)";
        // DocReasons uses a five-part key: Firm, Client, Contract, ID and TableID.
        Table docReasonsTable = createTable(Tables, prnFormsTable.Name, prnFormsTable, "DocReasons", 41);
        docReasonsTable.Constraint = "PK_DocReasonsPK PRIMARY KEY (Firm,Client,Contract,ID,TableID)";
        // ID is varchar(65), wider than the 32-character references.
        addField("ID", "varchar", 65, docReasonsTable.Fields, "ID");
        addField("TableID", "int", docReasonsTable.Fields, "TableID");
        addField("DESCR", "nvarchar", 50, docReasonsTable.Fields, "DESCR");
        addField("Firm", "nchar", 32, docReasonsTable.Fields, "Firm");
        addField("Client", "nchar", 32, docReasonsTable.Fields, "Client");
        addField("Contract", "nchar", 32, docReasonsTable.Fields, "Contract");
        addField("Info", "nvarchar", 50, docReasonsTable.Fields, "Info");
        addField("Sum", "money", docReasonsTable.Fields, "Sum");
        addField("Extra", "text", docReasonsTable.Fields, "Extra");
        addField("Sort", "int", docReasonsTable.Fields, "Sort");
        addField("Goods", "text", docReasonsTable.Fields, "Goods");
        // CreditShipment is an int, and DateShipment is text.
        addField("CreditShipment", "int", docReasonsTable.Fields, "CreditShipment");
        addField("DateShipment", "text", docReasonsTable.Fields, "DateShipment");
        // DocColumns keys each cell by the pair (Document, Cell), both int.
        Table docColumnsTable = createTable(Tables, docReasonsTable.Name, docReasonsTable, "DocColumns", 42);
        docColumnsTable.Constraint = "PK_DocColumnsPK PRIMARY KEY (Document,Cell)";
        addField("Document", "int", docColumnsTable.Fields, "Document");
        addField("Cell", "int", docColumnsTable.Fields, "Cell");
        addField("Title", "nvarchar", 50, docColumnsTable.Fields, "Title");
        addField("Value", "nvarchar", 100, docColumnsTable.Fields, "Value");
        addField("Color", "int", docColumnsTable.Fields, "Color");
        // GoodGroupAssign links goods to groups. It has no Constraint, only the index below.
        Table goodGroupAssignTable = createTable(Tables, docColumnsTable.Name, docColumnsTable, "GoodGroupAssign", 43);
        addField("Good", "nchar", 32, goodGroupAssignTable.Fields, "Good");
        addField("GoodGroup", "nchar", 32, goodGroupAssignTable.Fields, "GoodGroup");
        addField("OldRow", "bit", goodGroupAssignTable.Fields, "OldRow");
        // The index puts GoodGroup first: "GGAGoodGroup ON GoodGroupAssign(GoodGroup,Good)".
        goodGroupAssignTable.Index.add("GGAGoodGroup ON " + goodGroupAssignTable.Name + "(GoodGroup,Good)");
        // ClientPrices has no Constraint. The index covers Client, Contract and Good in that
        // order.
        Table clientPricesTable = createTable(Tables, goodGroupAssignTable.Name, goodGroupAssignTable, "ClientPrices", 44);
        addField("Client", "nchar", 32, clientPricesTable.Fields, "Client");
        addField("Contract", "nchar", 32, clientPricesTable.Fields, "Contract");
        addField("Good", "nchar", 32, clientPricesTable.Fields, "Good");
        addField("Price", "money", clientPricesTable.Fields, "Price");
        clientPricesTable.Index.add("CPClientContractGood ON " + clientPricesTable.Name + "(Client, Contract, Good)");
        // ClientGoods maps a client's own Code, nvarchar(20), to a good.
        Table clientGoodsTable = createTable(Tables, clientPricesTable.Name, clientPricesTable, "ClientGoods", 45);
        addField("Client", "nchar", 32, clientGoodsTable.Fields, "Client");
        addField("Good", "nchar", 32, clientGoodsTable.Fields, "Good");
        addField("Code", "nvarchar", 20, clientGoodsTable.Fields, "Code");
        clientGoodsTable.Index.add("CGClientGood ON " + clientGoodsTable.Name + "(Client, Good)");
        // Movements adds source and destination firm and storage columns in place of Client and
        // Contract.
        Table movementsTable = createTable(Tables, clientGoodsTable.Name, clientGoodsTable, "Movements", 46);
        // The inner replaceField puts the int ID and returns Date. The outer one puts that Date
        // and returns another Field("Date","datetime"), which goes under the key "Passable". After
        // this statement the map holds ID, Date and a Passable entry whose field is named Date.
        movementsTable.Fields.put("Passable", replaceField(movementsTable.Fields, "Date", replaceField(movementsTable.Fields, "ID", new Field(-1, "ID", "int", true), "Date", "datetime"), "Date", "datetime"));
        movementsTable.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        movementsTable.Fields.put("FirmSource", new Field(32, "FirmSource", "nchar"));
        movementsTable.Fields.put("StorageSource", new Field(32, "StorageSource", "nchar"));
        movementsTable.Fields.put("FirmDestination", new Field(32, "FirmDestination", "nchar"));
        movementsTable.Fields.put("StorageDestination", new Field(32, "StorageDestination", "nchar"));
        movementsTable.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        movementsTable.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        movementsTable.Fields.put("Sent", new Field("Sent", "bit"));
        movementsTable.Fields.put("Printed", new Field("Printed", "bit"));
        // This put replaces the Passable entry made at the start of the block. From here on, the
        // key Passable holds a bit field named Passable.
        movementsTable.Fields.put("Passable", new Field("Passable", "bit"));
        movementsTable.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        movementsTable.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        movementsTable.Fields.put("Requisites", new Field("Requisites", "text"));
        movementsTable.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        movementsTable.Fields.put("SentMessage", new Field("SentMessage", "text"));
        movementsTable.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        movementsTable.Fields.put("WorkTime", new Field("WorkTime", "int"));
        movementsTable.Fields.put("Task", new Field(32, "Task", "nchar"));
        movementsTable.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        movementsTable.Fields.put("CreateDateTime", new Field("CreateDateTime", "datetime"));
        movementsTable.Fields.put("CreateLatitude", new Field("CreateLatitude", "double"));
        movementsTable.Fields.put("CreateLongitude", new Field("CreateLongitude", "double"));
        movementsTable.Fields.put("NumberSecond", new Field(100, "NumberSecond", "nvarchar"));
        // UniqueId closes the Movements header, as in the other document headers.
        addField("UniqueId", "text", movementsTable.Fields, "UniqueId");
        // MovementTables has a per-row Storage and a Sum, with the key (Doc, Good).
        Table movementTablesTable = createTable(Tables, movementsTable.Name, movementsTable, "MovementTables", 47);
        movementTablesTable.Constraint = "PK_MovementGood PRIMARY KEY (Doc,Good)";
        addField("Index", "int", movementTablesTable.Fields, "Index");
        addField("Doc", "int", movementTablesTable.Fields, "Doc");
        addField("Good", "nchar", 32, movementTablesTable.Fields, "Good");
        addField("Storage", "nchar", 32, movementTablesTable.Fields, "Storage");
        addField("Count", "money", movementTablesTable.Fields, "Count");
        addField("Unit", "nchar", 32, movementTablesTable.Fields, "Unit");
        addField("Coef", "money", movementTablesTable.Fields, "Coef");
        addField("Sum", "money", movementTablesTable.Fields, "Sum");
        addField("Form", "nvarchar", 50, movementTablesTable.Fields, "Form");
        addField("FormAnswer", "text", movementTablesTable.Fields, "FormAnswer");
        addField("Requisites", "text", movementTablesTable.Fields, "Requisites");
        // In GoodActions, Doc is a 32-character nchar. The other row tables use an int Doc.
        Table goodActionsTable = createTable(Tables, movementTablesTable.Name, movementTablesTable, "GoodActions", 48);
        // The key spans Doc, Good, Firm and Storage, all four added just below with the flag
        // false.
        goodActionsTable.Constraint = "PK_MovementGood PRIMARY KEY (Doc, Good, Firm, Storage)";
        goodActionsTable.Fields.put("Doc", new Field(32, "Doc", "nchar", false));
        goodActionsTable.Fields.put("Good", new Field(32, "Good", "nchar", false));
        goodActionsTable.Fields.put("Storage", new Field(32, "Storage", "nchar", false));
        goodActionsTable.Fields.put("Firm", new Field(32, "Firm", "nchar", false));
        // Count uses the three-argument constructor with null, as HasItems does.
        goodActionsTable.Fields.put("Count", new Field("Count", "money", null));
        // Loads repeats the Movements header column for column.
        Table loadsTable = createTable(Tables, goodActionsTable.Name, goodActionsTable, "Loads", 49);
        // Same nested trace as Movements: ID and Date are stored, and a Date-named field goes
        // under Passable until the bit Passable put replaces it.
        loadsTable.Fields.put("Passable", replaceField(loadsTable.Fields, "Date", replaceField(loadsTable.Fields, "ID", new Field(-1, "ID", "int", true), "Date", "datetime"), "Date", "datetime"));
        loadsTable.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        loadsTable.Fields.put("FirmSource", new Field(32, "FirmSource", "nchar"));
        loadsTable.Fields.put("StorageSource", new Field(32, "StorageSource", "nchar"));
        loadsTable.Fields.put("FirmDestination", new Field(32, "FirmDestination", "nchar"));
        loadsTable.Fields.put("StorageDestination", new Field(32, "StorageDestination", "nchar"));
        loadsTable.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        loadsTable.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        loadsTable.Fields.put("Sent", new Field("Sent", "bit"));
        loadsTable.Fields.put("Printed", new Field("Printed", "bit"));
        loadsTable.Fields.put("Passable", new Field("Passable", "bit"));
        loadsTable.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        loadsTable.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        loadsTable.Fields.put("Requisites", new Field("Requisites", "text"));
        loadsTable.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        loadsTable.Fields.put("SentMessage", new Field("SentMessage", "text"));
        loadsTable.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        loadsTable.Fields.put("WorkTime", new Field("WorkTime", "int"));
        loadsTable.Fields.put("Task", new Field(32, "Task", "nchar"));
        loadsTable.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        loadsTable.Fields.put("CreateDateTime", new Field("CreateDateTime", "datetime"));
        loadsTable.Fields.put("CreateLatitude", new Field("CreateLatitude", "double"));
        loadsTable.Fields.put("CreateLongitude", new Field("CreateLongitude", "double"));
        loadsTable.Fields.put("NumberSecond", new Field(100, "NumberSecond", "nvarchar"));
        addField("UniqueId", "text", loadsTable.Fields, "UniqueId");
        // LoadTables matches MovementTables.
        Table loadTablesTable = createTable(Tables, loadsTable.Name, loadsTable, "LoadTables", 50);
        loadTablesTable.Constraint = "PK_LoadGood PRIMARY KEY (Doc,Good)";
        addField("Index", "int", loadTablesTable.Fields, "Index");
        addField("Doc", "int", loadTablesTable.Fields, "Doc");
        addField("Good", "nchar", 32, loadTablesTable.Fields, "Good");
        addField("Storage", "nchar", 32, loadTablesTable.Fields, "Storage");
        addField("Count", "money", loadTablesTable.Fields, "Count");
        addField("Unit", "nchar", 32, loadTablesTable.Fields, "Unit");
        addField("Coef", "money", loadTablesTable.Fields, "Coef");
        addField("Sum", "money", loadTablesTable.Fields, "Sum");
        addField("Form", "nvarchar", 50, loadTablesTable.Fields, "Form");
        addField("FormAnswer", "text", loadTablesTable.Fields, "FormAnswer");
        addField("Requisites", "text", loadTablesTable.Fields, "Requisites");
        // Unloads repeats the Movements header column for column.
        Table unloadsTable = createTable(Tables, loadTablesTable.Name, loadTablesTable, "Unloads", 51);
        // Same nested trace as Movements and Loads.
        unloadsTable.Fields.put("Passable", replaceField(unloadsTable.Fields, "Date", replaceField(unloadsTable.Fields, "ID", new Field(-1, "ID", "int", true), "Date", "datetime"), "Date", "datetime"));
        unloadsTable.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        unloadsTable.Fields.put("FirmSource", new Field(32, "FirmSource", "nchar"));
        unloadsTable.Fields.put("StorageSource", new Field(32, "StorageSource", "nchar"));
        unloadsTable.Fields.put("FirmDestination", new Field(32, "FirmDestination", "nchar"));
        unloadsTable.Fields.put("StorageDestination", new Field(32, "StorageDestination", "nchar"));
        unloadsTable.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        unloadsTable.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        unloadsTable.Fields.put("Sent", new Field("Sent", "bit"));
        unloadsTable.Fields.put("Printed", new Field("Printed", "bit"));
        unloadsTable.Fields.put("Passable", new Field("Passable", "bit"));
        unloadsTable.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        unloadsTable.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        unloadsTable.Fields.put("Requisites", new Field("Requisites", "text"));
        unloadsTable.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        unloadsTable.Fields.put("SentMessage", new Field("SentMessage", "text"));
        unloadsTable.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        unloadsTable.Fields.put("WorkTime", new Field("WorkTime", "int"));
        unloadsTable.Fields.put("Task", new Field(32, "Task", "nchar"));
        unloadsTable.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        unloadsTable.Fields.put("CreateDateTime", new Field("CreateDateTime", "datetime"));
        unloadsTable.Fields.put("CreateLatitude", new Field("CreateLatitude", "double"));
        unloadsTable.Fields.put("CreateLongitude", new Field("CreateLongitude", "double"));
        unloadsTable.Fields.put("NumberSecond", new Field(100, "NumberSecond", "nvarchar"));
        addField("UniqueId", "text", unloadsTable.Fields, "UniqueId");
        // UnloadTables matches MovementTables.
        Table unloadTablesTable = createTable(Tables, unloadsTable.Name, unloadsTable, "UnloadTables", 52);
        unloadTablesTable.Constraint = "PK_UnloadGood PRIMARY KEY (Doc,Good)";
        addField("Index", "int", unloadTablesTable.Fields, "Index");
        addField("Doc", "int", unloadTablesTable.Fields, "Doc");
        addField("Good", "nchar", 32, unloadTablesTable.Fields, "Good");
        addField("Storage", "nchar", 32, unloadTablesTable.Fields, "Storage");
        addField("Count", "money", unloadTablesTable.Fields, "Count");
        addField("Unit", "nchar", 32, unloadTablesTable.Fields, "Unit");
        addField("Coef", "money", unloadTablesTable.Fields, "Coef");
        addField("Sum", "money", unloadTablesTable.Fields, "Sum");
        addField("Form", "nvarchar", 50, unloadTablesTable.Fields, "Form");
        addField("FormAnswer", "text", unloadTablesTable.Fields, "FormAnswer");
        addField("Requisites", "text", unloadTablesTable.Fields, "Requisites");
        // Labels gets id 55, so ids 53 and 54 are not assigned by this constructor. Every column
        // is text.
        Table labelsTable = createTable(Tables, unloadTablesTable.Name, unloadTablesTable, "Labels", 55);
        addField("ID", "text", labelsTable.Fields, "ID");
        addField("Good", "text", labelsTable.Fields, "Good");
        // DESCR is built with the no-argument Field constructor. Its name and type come from that
        // constructor, not from this call.
        labelsTable.Fields.put("DESCR", new Field());
        addField("Unit", "text", labelsTable.Fields, "Unit");
        addField("Storage", "text", labelsTable.Fields, "Storage");
        addField("Firm", "text", labelsTable.Fields, "Firm");
        // DocReasons67 stores references as text and amounts as real, not as nchar and money. Its
        // key is the pair (ID, TableID).
        Table docReasons67Table = createTable(Tables, labelsTable.Name, labelsTable, "DocReasons67", 56);
        docReasons67Table.Constraint = "PK_DocReason PRIMARY KEY (ID,TableID)";
        addField("ID", "text", docReasons67Table.Fields, "ID");
        addField("DESCR", "text", docReasons67Table.Fields, "DESCR");
        addField("Date", "text", docReasons67Table.Fields, "Date");
        addField("Number", "text", docReasons67Table.Fields, "Number");
        addField("TableID", "int", docReasons67Table.Fields, "TableID");
        addField("Firm", "text", docReasons67Table.Fields, "Firm");
        addField("Client", "text", docReasons67Table.Fields, "Client");
        addField("Contract", "text", docReasons67Table.Fields, "Contract");
        addField("Storage", "text", docReasons67Table.Fields, "Storage");
        addField("PriceType", "text", docReasons67Table.Fields, "PriceType");
        addField("Sum", "real", docReasons67Table.Fields, "Sum");
        addField("Debt", "real", docReasons67Table.Fields, "Debt");
        addField("Comment", "text", docReasons67Table.Fields, "Comment");
        addField("Discount", "text", docReasons67Table.Fields, "Discount");
        addField("DocType", "int", docReasons67Table.Fields, "DocType");
        addField("PaymentType", "int", docReasons67Table.Fields, "PaymentType");
        addField("BankCard", "text", docReasons67Table.Fields, "BankCard");
        addField("UniqueId", "text", docReasons67Table.Fields, "UniqueId");
        // DocReasonTables uses text for Doc, unlike the int Doc of the other row tables.
        Table docReasonTablesTable = createTable(Tables, docReasons67Table.Name, docReasons67Table, "DocReasonTables", 57);
        // The brackets quote Index and Doc as identifiers. Index is an SQL keyword.
        docReasonTablesTable.Constraint = "PK_DocReasonGood PRIMARY KEY ([Index],[Doc])";
        addField("Index", "int", docReasonTablesTable.Fields, "Index");
        addField("Doc", "text", docReasonTablesTable.Fields, "Doc");
        addField("Good", "text", docReasonTablesTable.Fields, "Good");
        addField("Storage", "text", docReasonTablesTable.Fields, "Storage");
        addField("Count", "real", docReasonTablesTable.Fields, "Count");
        addField("Unit", "text", docReasonTablesTable.Fields, "Unit");
        addField("PriceType", "text", docReasonTablesTable.Fields, "PriceType");
        addField("Coef", "real", docReasonTablesTable.Fields, "Coef");
        addField("Sum", "real", docReasonTablesTable.Fields, "Sum");
        addField("Discount", "text", docReasonTablesTable.Fields, "Discount");
        addField("DiscountSum", "real", docReasonTablesTable.Fields, "DiscountSum");
        // MarkingCodes is a text column.
        addField("MarkingCodes", "text", docReasonTablesTable.Fields, "MarkingCodes");
        // OrderStatuses spells its keys Id and Descr in mixed case. A lookup by "ID" or "DESCR" on
        // this table will not find them.
        Table orderStatusesTable = createTable(Tables, docReasonTablesTable.Name, docReasonTablesTable, "OrderStatuses", 58);
        addField("Order", "text", orderStatusesTable.Fields, "Order");
        addField("Client", "text", orderStatusesTable.Fields, "Client");
        addField("Id", "text", orderStatusesTable.Fields, "Id");
        addField("Descr", "text", orderStatusesTable.Fields, "Descr");
        addField("Info", "text", orderStatusesTable.Fields, "Info");
        addField("Link", "text", orderStatusesTable.Fields, "Link");
        addField("Time", "text", orderStatusesTable.Fields, "Time");
        addField("Sort", "int", orderStatusesTable.Fields, "Sort");
        addField("Completed", "int", orderStatusesTable.Fields, "Completed");
        // Order is bracketed because it is an SQL keyword. The index name does not use Name and is
        // written out in full.
        orderStatusesTable.Index.add("OrderStatuses_Order ON OrderStatuses([Order])");
        // No later createTable call registers OrderStatuses, so this explicit put is the only
        // thing that adds it to Tables. Removing it leaves that table out of the schema.
        Tables.put(orderStatusesTable.Name, orderStatusesTable);
    }

    // Puts a field with the given length into the field map.
    private static void addField(String name, String type, int length, HashMap fields, String key) {
        // The map is raw, so any value type is accepted. A put under an existing key replaces that
        // entry. The key and the field's name are separate arguments, and the field stores only
        // the name.
        fields.put(key, new Field(length, name, type));
    }

    // Puts a field without a length into the field map.
    private static void addField(String name, String type, HashMap fields, String key) {
        // Used for types written with no size, such as int, bit, money, text and datetime.
        fields.put(key, new Field(name, type));
    }

    // Registers the finished table and starts the next one.
    private static Table createTable(Map<String, Table> tables, String name, Table table, String nextName, int nextId) {
        // Stores the table under the given name, which each caller passes as table.Name. Map.put
        // replaces any table already stored under that name.
        tables.put(name, table);
        // The returned table is not stored yet. It becomes part of Tables only when it is passed
        // to the next createTable call or put by hand.
        return new Table(nextName, nextId);
    }

    // Puts the given field into the map and returns a new field for the next put.
    private static Field replaceField(HashMap fields, String key, Field field, String nextName, String nextType) {
        // Like addField, this put replaces any earlier entry under the same key. Nothing is
        // removed from the map.
        fields.put(key, field);
        // The returned field is not stored. The caller must put it under a key, and the statements
        // above do so in the same expression.
        return new Field(nextName, nextType);
    }
}
