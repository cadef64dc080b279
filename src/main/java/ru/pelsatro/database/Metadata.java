/*
 * Describes a database schema as plain data. The constructor builds 42 Table objects and fills
 * each with Field column descriptors, each holding a SQL type name and, for some columns, a
 * leading length. Some tables also get a composite primary-key Constraint clause or Index clauses.
 * Each table is then registered in the inherited Tables collection under its name. The constructor
 * runs no SQL itself. One local variable is reused for every table, so each block must reach its
 * Tables.put before the next new Table replaces the reference. Block order matters once: SalesHelp
 * reads column lengths from the Clients and Goods entries registered before it.
 */
package ru.pelsatro.database;

/**
 * Declares nothing but a constructor, so the subclass's only effect is to fill the inherited
 * Tables with this particular schema when an instance is created.
 */
public class Metadata extends ru.drarilix.multiversion.database.Metadata {
    /**
     * Does all its work at construction time, so every instance carries the full schema. Each
     * block below follows one pattern: create a Table with a name and an integer, put Field
     * entries keyed by the column name, optionally set Constraint or add Index clauses, then
     * register the table. The integers passed to new Table are all distinct across the blocks, so
     * a new table needs a number not used here.
     */
    public Metadata() {
        // Firms has no Constraint, so its key is expressed only through the flagged ID field
        // below.
        Table table = new Table("Firms", 0);
        // The four-argument form with true appears only on fields named ID, and only in tables
        // without a Constraint string. Tables that declare a composite key flag no field, so
        // adding both to one table would break the pattern the rest of the schema follows.
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("DESCR", new Field(50, "DESCR", "nvarchar"));
        // The two-argument form carries no length. It is used here only for types whose size is
        // fixed by the type itself (int, bit, money, double, float, text, ntext, datetime, date,
        // tinyint, decimal). Every nchar, nvarchar, char and varchar column in the schema passes
        // an explicit length instead.
        table.Fields.put("Sort", new Field("Sort", "int"));
        table.Fields.put("UseVAT", new Field("UseVAT", "bit"));
        table.Fields.put("OfficialName", new Field(150, "OfficialName", "nvarchar"));
        table.Fields.put("PaymentReq", new Field(200, "PaymentReq", "nvarchar"));
        table.Fields.put("OfficialAddress", new Field(100, "OfficialAddress", "nvarchar"));
        table.Fields.put("INN", new Field(20, "INN", "nchar"));
        table.Fields.put("KPP", new Field(20, "KPP", "nchar"));
        table.Fields.put("RegistrationCert", new Field(50, "RegistrationCert", "nvarchar"));
        // Rukovod, Predprin and Bookkeeper are free-text nvarchar(50) columns, not nchar(32)
        // references like the link columns elsewhere, so they hold text rather than another row's
        // ID.
        table.Fields.put("Rukovod", new Field(50, "Rukovod", "nvarchar"));
        table.Fields.put("Predprin", new Field(50, "Predprin", "nvarchar"));
        table.Fields.put("Bookkeeper", new Field(50, "Bookkeeper", "nvarchar"));
        table.Fields.put("OKPO", new Field(10, "OKPO", "nchar"));
        // The Gruz columns repeat the OfficialName, PaymentReq, OfficialAddress, INN, KPP and OKPO
        // group above with identical types and lengths (150, 200, 100, 20, 20, 10). A width change
        // to one group would leave the two out of step unless both are edited.
        table.Fields.put("GruzOfficialName", new Field(150, "GruzOfficialName", "nvarchar"));
        table.Fields.put("GruzPaymentReq", new Field(200, "GruzPaymentReq", "nvarchar"));
        table.Fields.put("GruzOfficialAddress", new Field(100, "GruzOfficialAddress", "nvarchar"));
        table.Fields.put("GruzINN", new Field(20, "GruzINN", "nchar"));
        table.Fields.put("GruzKPP", new Field(20, "GruzKPP", "nchar"));
        table.Fields.put("GruzOKPO", new Field(10, "GruzOKPO", "nchar"));
        // Prefix is nchar(3), the narrowest character column in Firms.
        table.Fields.put("Prefix", new Field(3, "Prefix", "nchar"));
        // Tables is keyed by table.Name. SalesHelp later fetches "Clients" and "Goods" with the
        // same strings that were passed to new Table, so it relies on Name holding that
        // constructor argument.
        Tables.put(table.Name, table);

        // Clients carries both a flagged ID and an index on Sort. PARENT is nchar(32), the same
        // width as ID, so it can hold another client's ID. IsGroup is a bit column alongside it.
        table = new Table("Clients", 1);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("Sort", new Field("Sort", "int"));
        table.Fields.put("DESCR", new Field(50, "DESCR", "nvarchar"));
        table.Fields.put("PARENT", new Field(32, "PARENT", "nchar"));
        table.Fields.put("IsGroup", new Field("IsGroup", "bit"));
        table.Fields.put("Address", new Field(100, "Address", "nvarchar"));
        // Debt is stored as nvarchar(45), not as a numeric type, here and in Contracts. Any
        // arithmetic on it needs a conversion from text first.
        table.Fields.put("Debt", new Field(45, "Debt", "nvarchar"));
        table.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        table.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        table.Fields.put("OfficialName", new Field(150, "OfficialName", "nvarchar"));
        table.Fields.put("Gruzopoluch", new Field(150, "Gruzopoluch", "nvarchar"));
        table.Fields.put("PaymentReq", new Field(200, "PaymentReq", "nvarchar"));
        table.Fields.put("OfficialAddress", new Field(100, "OfficialAddress", "nvarchar"));
        table.Fields.put("INN", new Field(20, "INN", "nchar"));
        table.Fields.put("KPP", new Field(20, "KPP", "nchar"));
        table.Fields.put("Color", new Field("Color", "int"));
        table.Fields.put("Label", new Field("Label", "bit"));
        // Discount, Firm and PriceType are nchar(32), matching the ID width declared for
        // Discounts, Firms and PriceTypes. Widening one of those IDs without widening these
        // columns would truncate the stored references.
        table.Fields.put("Discount", new Field(32, "Discount", "nchar"));
        table.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        table.Fields.put("PriceTypeNotEditable", new Field("PriceTypeNotEditable", "bit"));
        table.Fields.put("DiscountNotEditable", new Field("DiscountNotEditable", "bit"));
        table.Fields.put("Phone", new Field(60, "Phone", "nchar"));
        table.Fields.put("OKPO", new Field(10, "OKPO", "nchar"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        // Latitude and Longitude use double here. ClientsGPS declares the same pair with the same
        // type, keyed by a flagged ID of the same width as this table's ID.
        table.Fields.put("Latitude", new Field("Latitude", "double"));
        table.Fields.put("Longitude", new Field("Longitude", "double"));
        table.Fields.put("Extra", new Field(150, "Extra", "nvarchar"));
        // LongDescr uses the length-less text type, while DESCR in this table is limited to
        // nvarchar(50).
        table.Fields.put("LongDescr", new Field("LongDescr", "text"));
        table.Fields.put("Picture", new Field(100, "Picture", "nvarchar"));
        // Index entries are SQL fragments of the form "name ON table(columns)"; each add appends
        // one clause to the table's list.
        table.Index.add("ClientsSort ON Clients(Sort)");
        Tables.put(table.Name, table);

        // The Contracts key spans three columns, so ID alone need not be unique. For example,
        // contract ID "A" may exist once for client C1 under firm F1 and again for client C2 under
        // F1. Two rows with the same Client, ID and Firm would violate the declared key.
        table = new Table("Contracts", 2);
        // The Constraint string is a SQL "name PRIMARY KEY (columns)" clause. Every column it
        // names (Client, ID, Firm) is put into Fields below, which this clause needs in order to
        // refer to existing columns.
        table.Constraint = "PK_ContractClient PRIMARY KEY (Client,ID,Firm)";
        table.Fields.put("ID", new Field(32, "ID", "nchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        table.Fields.put("DESCR", new Field(50, "DESCR", "nvarchar"));
        table.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        table.Fields.put("Debt", new Field(45, "Debt", "nvarchar"));
        table.Fields.put("Discount", new Field(32, "Discount", "nchar"));
        Tables.put(table.Name, table);

        // GoodGroups and ClientSegments declare the same five columns with the same types and
        // widths. Only GoodGroups adds an index on Sort.
        table = new Table("GoodGroups", 3);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("Sort", new Field("Sort", "int"));
        table.Fields.put("DESCR", new Field(50, "DESCR", "nvarchar"));
        table.Fields.put("PARENT", new Field(32, "PARENT", "nchar"));
        // The three-argument form with a trailing null is used only for HasItems here, HasItems in
        // ClientSegments and Acts in Goods.
        table.Fields.put("HasItems", new Field("HasItems", "bit", null));
        table.Index.add("GoodGroupsSort ON GoodGroups(Sort)");
        Tables.put(table.Name, table);

        table = new Table("Goods", 4);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("Sort", new Field("Sort", "int"));
        // Goods allows DESCR up to 100 characters, double the 50 in GoodGroups and Clients.
        table.Fields.put("DESCR", new Field(100, "DESCR", "nvarchar"));
        table.Fields.put("Extra", new Field(150, "Extra", "nvarchar"));
        table.Fields.put("PARENT", new Field(32, "PARENT", "nchar"));
        table.Fields.put("FullName", new Field(100, "FullName", "nvarchar"));
        table.Fields.put("Fract", new Field("Fract", "bit"));
        table.Fields.put("Rest", new Field("Rest", "money"));
        table.Fields.put("Acts", new Field("Acts", "money", null));
        table.Fields.put("PriceEditable", new Field("PriceEditable", "bit"));
        table.Fields.put("TypePriceEditable", new Field("TypePriceEditable", "bit"));
        table.Fields.put("DiscountEditable", new Field("DiscountEditable", "bit"));
        table.Fields.put("VATValue", new Field("VATValue", "float"));
        table.Fields.put("Picture", new Field(100, "Picture", "nvarchar"));
        table.Fields.put("Color", new Field("Color", "int"));
        table.Fields.put("Country", new Field(50, "Country", "nvarchar"));
        table.Fields.put("GTD", new Field(30, "GTD", "nvarchar"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("LongDescr", new Field("LongDescr", "text"));
        table.Fields.put("CountryCode", new Field(3, "CountryCode", "char"));
        // Goods gets two Index clauses: Sort, and PARENT with the same nchar(32) width as the
        // group IDs. Each Index.add call contributes its own index.
        table.Index.add("GoodsSort ON Goods(Sort)");
        table.Index.add("GoodsParent ON Goods(PARENT)");
        Tables.put(table.Name, table);

        // GoodsRest repeats Goods' ID nchar(32) with the flag and Rest as money, with the same
        // types as those two Goods columns. This keeps values copyable between them without
        // conversion.
        table = new Table("GoodsRest", 6);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("Rest", new Field("Rest", "money"));
        Tables.put(table.Name, table);

        // The Units key is (Good, ID), so the same unit ID may appear for many goods but only once
        // per good. For example, (G1, "pc") and (G2, "pc") can coexist, but a second (G1, "pc")
        // cannot.
        table = new Table("Units", 7);
        table.Constraint = "PK_GoodUnit PRIMARY KEY (Good,ID)";
        table.Fields.put("ID", new Field(32, "ID", "nchar"));
        table.Fields.put("Good", new Field(32, "Good", "nchar"));
        table.Fields.put("DESCR", new Field(10, "DESCR", "nvarchar"));
        // Type is tinyint, the only tinyint in the schema. Coef and Weight use money rather than a
        // floating type.
        table.Fields.put("Type", new Field("Type", "tinyint"));
        table.Fields.put("Coef", new Field("Coef", "money"));
        table.Fields.put("BarCode", new Field(30, "BarCode", "nvarchar"));
        table.Fields.put("Weight", new Field("Weight", "money"));
        table.Fields.put("Code", new Field(3, "Code", "char"));
        Tables.put(table.Name, table);

        table = new Table("Agents", 8);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("DESCR", new Field(50, "DESCR", "nvarchar"));
        Tables.put(table.Name, table);

        table = new Table("Discounts", 9);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("Discount", new Field("Discount", "money"));
        table.Fields.put("DESCR", new Field(25, "DESCR", "nvarchar"));
        Tables.put(table.Name, table);

        table = new Table("PriceTypes", 10);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("DESCR", new Field(25, "DESCR", "nvarchar"));
        Tables.put(table.Name, table);

        // Prices has no ID column. Its key (Good, PriceType) allows at most one Price per good per
        // price type. For example, G1 may have one row for type P1 and one for P2, but never two
        // for P1.
        table = new Table("Prices", 11);
        table.Constraint = "PK_GoodPriceType PRIMARY KEY (Good,PriceType)";
        table.Fields.put("Good", new Field(32, "Good", "nchar"));
        table.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        table.Fields.put("Price", new Field("Price", "money"));
        Tables.put(table.Name, table);

        // Invoices' ID is int with length -1 and the true flag. That -1 length appears only in
        // combination with int and the flag, in each of the document header tables (Invoices,
        // Orders, ReceiptInvoices, PKOs, Ankets, NewClients, TaskReports, Inventories).
        table = new Table("Invoices", 12);
        table.Fields.put("ID", new Field(-1, "ID", "int", true));
        table.Fields.put("Date", new Field("Date", "datetime"));
        // ExtId is nchar(32), the width used for text IDs elsewhere, while ID itself is an int.
        // The header therefore carries both a numeric and a text identifier.
        table.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        table.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        table.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        table.Fields.put("Sum", new Field("Sum", "money"));
        table.Fields.put("SelfDeliv", new Field("SelfDeliv", "bit"));
        table.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        table.Fields.put("Sent", new Field("Sent", "bit"));
        table.Fields.put("Printed", new Field("Printed", "bit"));
        table.Fields.put("Passable", new Field("Passable", "bit"));
        table.Fields.put("PKOSum", new Field("PKOSum", "money"));
        table.Fields.put("Delivery", new Field("Delivery", "datetime"));
        table.Fields.put("Discount", new Field(32, "Discount", "nchar"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        table.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        table.Fields.put("SentMessage", new Field("SentMessage", "text"));
        // CreateDate and WorkTime (int) are repeated across the document header tables.
        table.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        table.Fields.put("WorkTime", new Field("WorkTime", "int"));
        table.Fields.put("Task", new Field(32, "Task", "nchar"));
        table.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        table.Fields.put("PrintedCheck", new Field("PrintedCheck", "text"));
        Tables.put(table.Name, table);

        // The InvoiceTables key (Doc, Good) permits each good at most once per Doc value. Doc is
        // int, matching the int ID of the header tables, and Index is a separate int column
        // outside the key.
        table = new Table("InvoiceTables", 13);
        table.Constraint = "PK_InvoiceGood PRIMARY KEY (Doc,Good)";
        table.Fields.put("Index", new Field("Index", "int"));
        table.Fields.put("Doc", new Field("Doc", "int"));
        table.Fields.put("Good", new Field(32, "Good", "nchar"));
        table.Fields.put("Count", new Field("Count", "money"));
        table.Fields.put("Unit", new Field(32, "Unit", "nchar"));
        table.Fields.put("Coef", new Field("Coef", "money"));
        table.Fields.put("BasePrice", new Field("BasePrice", "money"));
        table.Fields.put("Sum", new Field("Sum", "money"));
        // ClientRest uses decimal, which appears only here and in OrderTables. The other amounts
        // in this table use money.
        table.Fields.put("ClientRest", new Field("ClientRest", "decimal"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        table.Fields.put("Bonus", new Field("Bonus", "money"));
        table.Fields.put("Facing", new Field("Facing", "money"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        Tables.put(table.Name, table);

        // Orders declares the same 26 columns, with the same types and lengths in the same order,
        // as Invoices. A column added to one header does not appear in the other unless it is
        // added there too.
        table = new Table("Orders", 14);
        table.Fields.put("ID", new Field(-1, "ID", "int", true));
        table.Fields.put("Date", new Field("Date", "datetime"));
        table.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        table.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        table.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        table.Fields.put("Sum", new Field("Sum", "money"));
        table.Fields.put("SelfDeliv", new Field("SelfDeliv", "bit"));
        table.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        table.Fields.put("Sent", new Field("Sent", "bit"));
        table.Fields.put("Printed", new Field("Printed", "bit"));
        table.Fields.put("Passable", new Field("Passable", "bit"));
        table.Fields.put("PKOSum", new Field("PKOSum", "money"));
        table.Fields.put("Delivery", new Field("Delivery", "datetime"));
        table.Fields.put("Discount", new Field(32, "Discount", "nchar"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        table.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        table.Fields.put("SentMessage", new Field("SentMessage", "text"));
        table.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        table.Fields.put("WorkTime", new Field("WorkTime", "int"));
        table.Fields.put("Task", new Field(32, "Task", "nchar"));
        table.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        table.Fields.put("PrintedCheck", new Field("PrintedCheck", "text"));
        Tables.put(table.Name, table);

        // OrderTables declares the same 14 columns and the same (Doc, Good) key shape as
        // InvoiceTables, under its own constraint name.
        table = new Table("OrderTables", 15);
        table.Constraint = "PK_OrderGood PRIMARY KEY (Doc,Good)";
        table.Fields.put("Index", new Field("Index", "int"));
        table.Fields.put("Doc", new Field("Doc", "int"));
        table.Fields.put("Good", new Field(32, "Good", "nchar"));
        table.Fields.put("Count", new Field("Count", "money"));
        table.Fields.put("Unit", new Field(32, "Unit", "nchar"));
        table.Fields.put("Coef", new Field("Coef", "money"));
        table.Fields.put("BasePrice", new Field("BasePrice", "money"));
        table.Fields.put("Sum", new Field("Sum", "money"));
        table.Fields.put("ClientRest", new Field("ClientRest", "decimal"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        table.Fields.put("Bonus", new Field("Bonus", "money"));
        table.Fields.put("Facing", new Field("Facing", "money"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        Tables.put(table.Name, table);


        // ReceiptInvoices follows the Invoices column set but omits SelfDeliv, PKOSum and
        // Delivery, and puts Discount directly after PriceType.
        table = new Table("ReceiptInvoices", 16);
        table.Fields.put("ID", new Field(-1, "ID", "int", true));
        table.Fields.put("Date", new Field("Date", "datetime"));
        table.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        table.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        table.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        table.Fields.put("Discount", new Field(32, "Discount", "nchar"));
        table.Fields.put("Sum", new Field("Sum", "money"));
        table.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        table.Fields.put("Sent", new Field("Sent", "bit"));
        table.Fields.put("Printed", new Field("Printed", "bit"));
        table.Fields.put("Passable", new Field("Passable", "bit"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        table.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        table.Fields.put("SentMessage", new Field("SentMessage", "text"));
        table.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        table.Fields.put("WorkTime", new Field("WorkTime", "int"));
        table.Fields.put("Task", new Field(32, "Task", "nchar"));
        table.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        table.Fields.put("PrintedCheck", new Field("PrintedCheck", "text"));
        Tables.put(table.Name, table);

        // ReceiptInvoiceTables omits ClientRest and Facing compared with InvoiceTables but keeps
        // the (Doc, Good) key. Each good therefore still appears at most once per Doc value.
        table = new Table("ReceiptInvoiceTables", 17);
        table.Constraint = "PK_ReceiptInvoiceGood PRIMARY KEY (Doc,Good)";
        table.Fields.put("Index", new Field("Index", "int"));
        table.Fields.put("Doc", new Field("Doc", "int"));
        table.Fields.put("Good", new Field(32, "Good", "nchar"));
        table.Fields.put("Count", new Field("Count", "money"));
        table.Fields.put("Bonus", new Field("Bonus", "money"));
        table.Fields.put("Unit", new Field(32, "Unit", "nchar"));
        table.Fields.put("Coef", new Field("Coef", "money"));
        table.Fields.put("BasePrice", new Field("BasePrice", "money"));
        table.Fields.put("Sum", new Field("Sum", "money"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        Tables.put(table.Name, table);

        // PKOs has no PriceType, Discount or Form columns. It adds DocReason as length-less text
        // beside the usual Firm, Client and Contract nchar(32) references.
        table = new Table("PKOs", 18);
        table.Fields.put("ID", new Field(-1, "ID", "int", true));
        table.Fields.put("Date", new Field("Date", "datetime"));
        table.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        table.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        table.Fields.put("DocReason", new Field("DocReason", "text"));
        table.Fields.put("Sum", new Field("Sum", "money"));
        table.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        table.Fields.put("Sent", new Field("Sent", "bit"));
        table.Fields.put("Printed", new Field("Printed", "bit"));
        table.Fields.put("Passable", new Field("Passable", "bit"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        table.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        table.Fields.put("SentMessage", new Field("SentMessage", "text"));
        table.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        table.Fields.put("WorkTime", new Field("WorkTime", "int"));
        table.Fields.put("Task", new Field(32, "Task", "nchar"));
        table.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        table.Fields.put("PrintedCheck", new Field("PrintedCheck", "text"));
        Tables.put(table.Name, table);

        // In Ankets, Form is declared as nvarchar(32), while the other tables in this schema that
        // have a Form column declare it as nvarchar(50).
        table = new Table("Ankets", 19);
        table.Fields.put("ID", new Field(-1, "ID", "int", true));
        table.Fields.put("Date", new Field("Date", "datetime"));
        table.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        table.Fields.put("Form", new Field(32, "Form", "nvarchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        table.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        table.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        table.Fields.put("Sent", new Field("Sent", "bit"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        table.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        table.Fields.put("SentMessage", new Field("SentMessage", "text"));
        table.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        table.Fields.put("WorkTime", new Field("WorkTime", "int"));
        table.Fields.put("Task", new Field(32, "Task", "nchar"));
        table.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        Tables.put(table.Name, table);

        // AnketaTables sets no Constraint and flags no field. Unlike the other Doc/Good line
        // tables, it declares no key, so repeated (Doc, Good) pairs are not excluded by this
        // description.
        table = new Table("AnketaTables", 20);
        table.Fields.put("Index", new Field("Index", "int"));
        table.Fields.put("Doc", new Field("Doc", "int"));
        table.Fields.put("Good", new Field(32, "Good", "nchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        Tables.put(table.Name, table);

        // Reports declares ID as nchar(32) without the flag and sets no Constraint, so no key is
        // declared for it. The five bit columns sit beside a DESCR limited to 40 characters.
        table = new Table("Reports", 21);
        table.Fields.put("ID", new Field(32, "ID", "nchar"));
        table.Fields.put("DESCR", new Field(40, "DESCR", "nvarchar"));
        table.Fields.put("LOADR", new Field("LOADR", "bit"));
        table.Fields.put("PERIODR", new Field("PERIODR", "bit"));
        table.Fields.put("UseClient", new Field("UseClient", "bit"));
        table.Fields.put("UseContract", new Field("UseContract", "bit"));
        table.Fields.put("UseGood", new Field("UseGood", "bit"));
        Tables.put(table.Name, table);

        table = new Table("ClientsGPS", 22);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("Latitude", new Field("Latitude", "double"));
        table.Fields.put("Longitude", new Field("Longitude", "double"));
        Tables.put(table.Name, table);

        // Routes has neither an ID nor a key. Client, WeekDay and Sequence are its only columns,
        // so nothing here prevents two rows with the same three values.
        table = new Table("Routes", 23);
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("WeekDay", new Field("WeekDay", "int"));
        table.Fields.put("Sequence", new Field("Sequence", "int"));
        Tables.put(table.Name, table);

        // Properties stores values generically as nvarchar(500), addressed by PropertyID, an int
        // TableID and ObjectID. Its one index lists PropertyID first, so it serves lookups that
        // start from PropertyID, not ones by ObjectID alone.
        table = new Table("Properties", 24);
        table.Fields.put("PropertyID", new Field(32, "PropertyID", "nchar"));
        table.Fields.put("TableID", new Field("TableID", "int"));
        table.Fields.put("ObjectID", new Field(32, "ObjectID", "nchar"));
        table.Fields.put("Value", new Field(500, "Value", "nvarchar"));
        table.Index.add("PTO ON Properties(PropertyID,TableID,ObjectID)");
        Tables.put(table.Name, table);

        // SalesHelp's key (Client, Good) allows one row per client and good pair.
        table = new Table("SalesHelp", 25);
        table.Constraint = "PK_ClientGood PRIMARY KEY (Client,Good)";
        // Both key column widths are read from the registered Clients and Goods ID fields rather
        // than written out. With both IDs at 32, Client and Good become nchar(32), and widening
        // either ID widens these columns too. The block must stay after the Clients and Goods
        // registrations for these lookups to find them.
        table.Fields.put("Client", new Field(Tables.get("Clients").Fields.get("ID").Length, "Client", "nchar"));
        table.Fields.put("Good", new Field(Tables.get("Goods").Fields.get("ID").Length, "Good", "nchar"));
        // SalesPlan and SalesHistory are nchar(50) text, not numeric columns.
        table.Fields.put("SalesPlan", new Field(50, "SalesPlan", "nchar"));
        table.Fields.put("SalesHistory", new Field(50, "SalesHistory", "nchar"));
        Tables.put(table.Name, table);

        // Messages links to another row through the same TableID int plus ObjectID nchar(32) pair
        // that Properties uses.
        table = new Table("Messages", 26);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("DateTime", new Field("DateTime", "datetime"));
        table.Fields.put("Author", new Field(50, "Author", "nchar"));
        table.Fields.put("TableID", new Field("TableID", "int"));
        table.Fields.put("ObjectID", new Field(32, "ObjectID", "nchar"));
        table.Fields.put("Theme", new Field(25, "Theme", "nchar"));
        table.Fields.put("Body", new Field(250, "Body", "nvarchar"));
        // ActualDate is the only date column in the schema. Every other time value uses datetime,
        // or nvarchar in Tasks.
        table.Fields.put("ActualDate", new Field("ActualDate", "date"));
        table.Fields.put("Status", new Field("Status", "int"));
        table.Fields.put("ToDo", new Field("ToDo", "bit"));
        Tables.put(table.Name, table);

        // Settings is keyed by a flagged nchar(50) ID, wider than the 32 used for most IDs, with
        // Value limited to nvarchar(100).
        table = new Table("Settings", 27);
        table.Fields.put("ID", new Field(50, "ID", "nchar", true));
        table.Fields.put("Value", new Field(100, "Value", "nvarchar"));
        Tables.put(table.Name, table);

        // Forms uses an nvarchar(50) flagged ID and an ntext Body. PrnForms below also stores its
        // Body as ntext.
        table = new Table("Forms", 28);
        table.Fields.put("ID", new Field(50, "ID", "nvarchar", true));
        table.Fields.put("Body", new Field("Body", "ntext"));
        Tables.put(table.Name, table);

        // NewClients has an int ID like the document headers, plus a separate Client nchar(32)
        // column. Its DESCR, Address and OfficialAddress widths (100, 150, 150) differ from the
        // Clients columns with the same names.
        table = new Table("NewClients", 29);
        table.Fields.put("ID", new Field(-1, "ID", "int", true));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Date", new Field("Date", "datetime"));
        table.Fields.put("DESCR", new Field(100, "DESCR", "nvarchar"));
        table.Fields.put("OfficialName", new Field(150, "OfficialName", "nvarchar"));
        table.Fields.put("INN", new Field(20, "INN", "nvarchar"));
        table.Fields.put("KPP", new Field(20, "KPP", "nvarchar"));
        table.Fields.put("OKPO", new Field(10, "OKPO", "nvarchar"));
        table.Fields.put("IsOrganization", new Field("IsOrganization", "bit"));
        table.Fields.put("IsBuyer", new Field("IsBuyer", "bit"));
        table.Fields.put("IsSeller", new Field("IsSeller", "bit"));
        table.Fields.put("Address", new Field(150, "Address", "nvarchar"));
        table.Fields.put("OfficialAddress", new Field(150, "OfficialAddress", "nvarchar"));
        table.Fields.put("ContactPerson", new Field(100, "ContactPerson", "nvarchar"));
        table.Fields.put("Phone", new Field(100, "Phone", "nvarchar"));
        table.Fields.put("Email", new Field(50, "Email", "nvarchar"));
        table.Fields.put("Latitude", new Field("Latitude", "money"));
        table.Fields.put("Longitude", new Field("Longitude", "money"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("Comment", new Field(200, "Comment", "nvarchar"));
        table.Fields.put("Sent", new Field("Sent", "bit"));
        table.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        table.Fields.put("WorkTime", new Field("WorkTime", "int"));
        // The bank details are free-text nvarchar columns (Account 20, BIK 9, CorrAccount 20,
        // BankName 100, BankTown 50), with no numeric type.
        table.Fields.put("Account", new Field(20, "Account", "nvarchar"));
        table.Fields.put("BIK", new Field(9, "BIK", "nvarchar"));
        table.Fields.put("CorrAccount", new Field(20, "CorrAccount", "nvarchar"));
        table.Fields.put("BankName", new Field(100, "BankName", "nvarchar"));
        table.Fields.put("BankTown", new Field(50, "BankTown", "nvarchar"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        table.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        table.Fields.put("SentMessage", new Field("SentMessage", "text"));
        Tables.put(table.Name, table);

        table = new Table("ClientSegments", 30);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("Sort", new Field("Sort", "int"));
        table.Fields.put("DESCR", new Field(50, "DESCR", "nvarchar"));
        table.Fields.put("PARENT", new Field(32, "PARENT", "nchar"));
        table.Fields.put("HasItems", new Field("HasItems", "bit", null));
        Tables.put(table.Name, table);

        // ClientSegmentAssign declares no key, only an index with Segment first. It therefore
        // serves finding clients by segment, while a lookup by Client alone cannot use the index's
        // leading column.
        table = new Table("ClientSegmentAssign", 31);
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Segment", new Field(32, "Segment", "nchar"));
        table.Index.add("CSASegment ON ClientSegmentAssign(Segment,Client)");
        Tables.put(table.Name, table);

        // Requisites is keyed by a flagged nchar(32) ID. DataType is int and Required is bit,
        // stored per FieldID and TableID.
        table = new Table("Requisites", 32);
        table.Fields.put("ID", new Field(32, "ID", "nchar", true));
        table.Fields.put("DESCR", new Field(50, "DESCR", "nchar"));
        table.Fields.put("TableID", new Field(50, "TableID", "int"));
        table.Fields.put("FieldID", new Field(32, "FieldID", "nchar"));
        table.Fields.put("DataType", new Field("DataType", "int"));
        table.Fields.put("Required", new Field("Required", "bit"));
        Tables.put(table.Name, table);

        // ReqValues' ID is nchar(32) without the flag, and the table has no Constraint. Requisite
        // and Link are nchar(32) columns next to a DESCR of up to 500 characters.
        table = new Table("ReqValues", 33);
        table.Fields.put("ID", new Field(32, "ID", "nchar"));
        table.Fields.put("Requisite", new Field(32, "Requisite", "nchar"));
        table.Fields.put("Link", new Field(32, "Link", "nchar"));
        table.Fields.put("DESCR", new Field(500, "DESCR", "nvarchar"));
        Tables.put(table.Name, table);

        // The Tasks key is (ID, Date), with Date stored as nvarchar(20) text. One task ID may
        // therefore have several rows that differ only in their Date strings, and two Date strings
        // name different rows whenever the text differs.
        table = new Table("Tasks", 34);
        table.Constraint = "PK_IDDate PRIMARY KEY (ID,Date)";
        table.Fields.put("ID", new Field(32, "ID", "nchar"));
        table.Fields.put("Type", new Field("Type", "int"));
        table.Fields.put("Extra", new Field(50, "Extra", "nvarchar"));
        table.Fields.put("Date", new Field(20, "Date", "nvarchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("DESCR", new Field("DESCR", "text"));
        table.Fields.put("Color", new Field("Color", "int"));
        // EndDate is also nvarchar(20), not datetime, so both dates in this table hold text.
        table.Fields.put("EndDate", new Field(20, "EndDate", "nvarchar"));
        table.Fields.put("Picture", new Field(100, "Picture", "nvarchar"));
        Tables.put(table.Name, table);

        // TaskReports has an int ID like the document headers, and Status here is bit. Messages
        // declares Status as int.
        table = new Table("TaskReports", 35);
        table.Fields.put("ID", new Field(-1, "ID", "int", true));
        table.Fields.put("Date", new Field("Date", "datetime"));
        table.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        table.Fields.put("Task", new Field(32, "Task", "nchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Status", new Field("Status", "bit"));
        table.Fields.put("Report", new Field(500, "Report", "nvarchar"));
        table.Fields.put("Sent", new Field("Sent", "bit"));
        table.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        table.Fields.put("SentMessage", new Field("SentMessage", "text"));
        table.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        table.Fields.put("WorkTime", new Field("WorkTime", "int"));
        Tables.put(table.Name, table);

        // Photos' ID is varchar(100) without the flag, and the table has no Constraint. Its only
        // index covers ObjectId, ObjectType and Path, in that order.
        table = new Table("Photos", 36);
        table.Fields.put("ID", new Field(100, "ID", "varchar"));
        table.Fields.put("ObjectId", new Field(32, "ObjectId", "nchar"));
        table.Fields.put("ObjectType", new Field("ObjectType", "int"));
        table.Fields.put("Path", new Field("Path", "text"));
        table.Fields.put("Sent", new Field("Sent", "bit"));
        table.Index.add("OT ON Photos(ObjectId,ObjectType,Path)");
        Tables.put(table.Name, table);

        // Inventories replaces Contract with a Storage nchar(32) column and has no Sum. Storages
        // declares its ID as nvarchar(32).
        table = new Table("Inventories", 37);
        table.Fields.put("ID", new Field(-1, "ID", "int", true));
        table.Fields.put("Date", new Field("Date", "datetime"));
        table.Fields.put("ExtId", new Field(32, "ExtId", "nchar"));
        table.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Storage", new Field(32, "Storage", "nchar"));
        table.Fields.put("PriceType", new Field(32, "PriceType", "nchar"));
        table.Fields.put("Comment", new Field(100, "Comment", "nvarchar"));
        table.Fields.put("Sent", new Field("Sent", "bit"));
        table.Fields.put("Printed", new Field("Printed", "bit"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        table.Fields.put("BackgroundSend", new Field("BackgroundSend", "bit"));
        table.Fields.put("SentMessage", new Field("SentMessage", "text"));
        table.Fields.put("CreateDate", new Field("CreateDate", "datetime"));
        table.Fields.put("WorkTime", new Field("WorkTime", "int"));
        table.Fields.put("Task", new Field(32, "Task", "nchar"));
        table.Fields.put("ReceivedNumber", new Field(32, "ReceivedNumber", "nchar"));
        Tables.put(table.Name, table);

        // InventoryTables keeps the (Doc, Good) key of the other line tables but stores a single
        // Price, without BasePrice or Sum.
        table = new Table("InventoryTables", 38);
        table.Constraint = "PK_InventoryGood PRIMARY KEY (Doc,Good)";
        table.Fields.put("Index", new Field("Index", "int"));
        table.Fields.put("Doc", new Field("Doc", "int"));
        table.Fields.put("Good", new Field(32, "Good", "nchar"));
        table.Fields.put("Count", new Field("Count", "money"));
        table.Fields.put("Unit", new Field(32, "Unit", "nchar"));
        table.Fields.put("Coef", new Field("Coef", "money"));
        table.Fields.put("Price", new Field("Price", "money"));
        table.Fields.put("Form", new Field(50, "Form", "nvarchar"));
        table.Fields.put("FormAnswer", new Field("FormAnswer", "text"));
        table.Fields.put("Requisites", new Field("Requisites", "text"));
        Tables.put(table.Name, table);

        // Storages' ID is nvarchar(32) with the flag, while most other flagged 32-wide IDs are
        // nchar.
        table = new Table("Storages", 39);
        table.Fields.put("ID", new Field(32, "ID", "nvarchar", true));
        table.Fields.put("Sort", new Field("Sort", "int"));
        table.Fields.put("DESCR", new Field(50, "DESCR", "nvarchar"));
        Tables.put(table.Name, table);

        // PrnForms has no ID and no key. Rows carry DESCR, an int ObjectId and an ntext Body.
        table = new Table("PrnForms", 40);
        table.Fields.put("DESCR", new Field(30, "DESCR", "nvarchar"));
        table.Fields.put("ObjectId", new Field("ObjectId", "int"));
        table.Fields.put("Body", new Field("Body", "ntext"));
        Tables.put(table.Name, table);

        // The DocReasons key spans five columns (Firm, Client, Contract, ID, TableID). The same ID
        // may repeat as long as any of the other four differ. For example, ID "R" under TableID 12
        // and under TableID 18 are separate rows for the same firm, client and contract.
        table = new Table("DocReasons", 41);
        table.Constraint = "PK_DocReasonsPK PRIMARY KEY (Firm,Client,Contract,ID,TableID)";
        // ID is varchar(65), wider than the usual 32, and it is the only varchar ID besides
        // Photos'.
        table.Fields.put("ID", new Field(65, "ID", "varchar"));
        table.Fields.put("TableID", new Field("TableID", "int"));
        table.Fields.put("DESCR", new Field(50, "DESCR", "nvarchar"));
        table.Fields.put("Firm", new Field(32, "Firm", "nchar"));
        table.Fields.put("Client", new Field(32, "Client", "nchar"));
        table.Fields.put("Contract", new Field(32, "Contract", "nchar"));
        table.Fields.put("Info", new Field(50, "Info", "nvarchar"));
        table.Fields.put("Sum", new Field("Sum", "money"));
        table.Fields.put("Extra", new Field("Extra", "text"));
        table.Fields.put("Sort", new Field("Sort", "int"));
        Tables.put(table.Name, table);

        // The DocColumns key is (Document, Cell), both int, so each Document value has at most one
        // row per Cell, each with its own Title, Value and Color.
        table = new Table("DocColumns", 42);
        table.Constraint = "PK_DocColumnsPK PRIMARY KEY (Document,Cell)";
        table.Fields.put("Document", new Field("Document", "int"));
        table.Fields.put("Cell", new Field("Cell", "int"));
        table.Fields.put("Title", new Field(50, "Title", "nvarchar"));
        table.Fields.put("Value", new Field(100, "Value", "nvarchar"));
        table.Fields.put("Color", new Field("Color", "int"));
        Tables.put(table.Name, table);
    }
}
