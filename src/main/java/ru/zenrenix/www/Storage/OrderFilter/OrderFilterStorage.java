package ru.zenrenix.www.Storage.OrderFilter;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.CityCountryOrderEnum;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.ui.FilterAct;
import ru.zenrenix.www.ui.FilterListAct;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

//Хранилище фильтров заказов
public class OrderFilterStorage {
    private static ArrayList<FiltersCollection> orderFiltersCollections; //По умолчанию отключен
    private static OrderFilter[] allowedArray; //Разрешенные в диспетчере (исходный массив)

    public static void setAllowedOrderFilters(OrderFilter[] orderFilters) {
        allowedArray = new OrderFilter[orderFilters == null ? 0 : orderFilters.length];
        if (orderFilters != null)
            System.arraycopy(orderFilters, 0, allowedArray, 0, orderFilters.length);
        sortAllowedOrder();
        load(); //Загружаем ограничения
        checkExistOrderFilter(); //Проверяем, все ли из установленных фильтров возможны
    }

    static {
        orderFiltersCollections = createDefaultFiltersCollections(null);
    }

    //Проверка возможности каждого фильтра
    private static void checkExistOrderFilter() {
        OrderFilter allowedDistanceFilter;
        //Копируем разрешенный фильтр расстояния в пользовательские фильтры
        allowedDistanceFilter = getAllowedParamByType(OrderFiltersEnum.OrderDistances);
        for (FiltersCollection ofc : orderFiltersCollections) {
            if (ofc.isSystem()) continue;
            if (ofc.filters.size() > 0) {
                ofc.getOrderFilter(OrderFiltersEnum.OrderDistances.getNumber()).setAllowedValue(allowedDistanceFilter);
            }
        }
    }

    //Поиск разрешенного по его типу
    private static OrderFilter getAllowedParamByType(OrderFiltersEnum orderFiltersEnum) {
        //Возвращает null, если фильтрация отключена
        if (isShowOrderFiltersBtn()) {
            //Возвращаем указанный фильтр
            for (OrderFilter of : OrderFilterStorage.allowedArray) {
                if (of.type == orderFiltersEnum.getNumber()) {
                    return of;
                }
            }
        }
        return null;
    }

    public static void setCurrentIndex(int index) {
        if (index > 0 && index < orderFiltersCollections.size())
            Preferences.setValue("lastOrderFiltersCollectionIndex", index);
        else
            index = 0;
        Preferences.setValue("loginDriverSetFilter", Preferences.getLogin());
        Preferences.setValue("orderFiltersCollectionIndex", index);
    }

    public static int getCurrentIndex() {
        //Если сменился логин, сбрасываем фильтр
        if (!Preferences.getString("loginDriverSetFilter", "").equals(Preferences.getLogin())) {
            setCurrentIndex(0);
        }
        int index = Preferences.getInt("orderFiltersCollectionIndex", 0);
        if (index > -1 && orderFiltersCollections != null && index < orderFiltersCollections.size())
            return index;
        else {
            Preferences.setValue("orderFiltersCollectionIndex", 0);
            return 0;
        }
    }

    public static int getLastCurrentIndex() {
        return Preferences.getInt("lastOrderFiltersCollectionIndex", 0);
    }


    //Есть пользовательские фильтры и необходимо отображать кнопку фильтров
    public static boolean isShowOrderFiltersBtn() {
        return allowedArray != null && allowedArray.length > 0;
    }

    //Выбран отличный от дефолтного фильтр и он доступен
    public static boolean isOrderFiltersCollectionChecked() {
        return getCurrentIndex() > 0 && orderFiltersCollections != null && getCurrentIndex() < orderFiltersCollections.size();
    }

    public static FiltersCollection getCurrentOrderFilter() {
        return getOrderFilterCollection(getCurrentIndex());
    }

    public static FiltersCollection getOrderFilterCollection(int index) {
        return orderFiltersCollections != null && index >= 0 && index < orderFiltersCollections.size() ? orderFiltersCollections.get(index) : null;
    }

    public static int getOrderFiltersCollectionsCount() {
        return orderFiltersCollections != null ? orderFiltersCollections.size() : 0;
    }

    public static OrderFilter[] getFiltersAllowedList() {
        return allowedArray;
    }

    //Текущая версия коллекции дефолтных фильтров
    public static int getDefaultOrdersFiltersCollectionsVersion() {
        return Preferences.getInt("defaultOrdersFiltersCollectionsVersion", -1);
    }

    //Установка версии коллекции дефолтных фильтров
    public static void setDefaultOrdersFiltersCollectionsVersion(int version) {
        Preferences.setValue("defaultOrdersFiltersCollectionsVersion", version);
    }

    //Заполнение дефолтными фильтрами
    //Версию получать с getDefaultOrdersFiltersCollectionsVersion()
    public static void setDefaultOrdersFiltersCollections(ArrayList<FiltersCollection> filtersCollections, int version) {
        //Заполняем
        ArrayList<FiltersCollection> ordersFiltersCollections = filtersCollections;

        String defaultName = null;
        int currentIndex = 0;
        //Проверяем, если установлена дефолтная коллекция, то запоминаем ее имя
        if (isOrderFiltersCollectionChecked()) {
            FiltersCollection filtersCollection = getCurrentOrderFilter();
            if (filtersCollection != null) {
                //Если дефолтная, запоминаем имя
                if (filtersCollection.systemType == Enums.CollectionType.Default.getNumber()) {
                    defaultName = filtersCollection.getName();
                } else {//Пользовательская, высчитываем новый индекс для нее без учета дефолтных перед ней
                    currentIndex = getCurrentIndex();
                    int defaultCollectionCount = 0;
                    for (int i = 0; i < currentIndex; i++) {
                        if (orderFiltersCollections.get(i).systemType == Enums.CollectionType.Default.getNumber())
                            defaultCollectionCount++;
                    }
                    if (defaultCollectionCount > 0) {
                        setCurrentIndex(currentIndex - defaultCollectionCount);
                    }
                }
            }
        }

        //Удаляем старые
        for (int i = 0; i < orderFiltersCollections.size(); i++) {
            if (orderFiltersCollections.get(i).systemType == Enums.CollectionType.Default.getNumber()) {
                orderFiltersCollections.remove(i);
                i--;
            }
        }
        //Добавляем новые
        for (FiltersCollection filtersCollection : ordersFiltersCollections) {
            orderFiltersCollections.add(filtersCollection);
        }

        //Если до обновления была выбрана дефолтная коллекция фильтров, то выбираем дефолтную
        //с таким же именем из новых коллекций
        if (defaultName != null && defaultName.length() > 0) {
            setCurrentIndex(0);
            for (int i = 0; i < orderFiltersCollections.size(); i++) {
                FiltersCollection filtersCollection = orderFiltersCollections.get(i);
                if (filtersCollection.systemType == Enums.CollectionType.Default.getNumber() &&
                        filtersCollection.getName().equals(defaultName)) {
                    setCurrentIndex(i);
                    break;
                }
            }
        }



        //Запоминаем версию
        setDefaultOrdersFiltersCollectionsVersion(version);
        //Сохраняем
        save();

        //Отправляем заказы с учетом фильтров
        sendCurrentOrderFiltersCollection();
    }

    //Проверка на видимость фильтра CountryOrders (не нужен, если разрешен CityCountryOrdersEnabled)
    public static boolean isVisibleFilter(int type) {
        if (OrderFiltersEnum.CountryOrders.getNumber() == type) {
            for (OrderFilter of : allowedArray) {
                if (OrderFiltersEnum.CityCountryOrdersEnabled.getNumber() == of.type)
                    return false;
            }
            return true;
        }
        return true;
    }

    //Включение/выключение фильтра
    public static void onOffOrderFilters() {
        boolean newTypeMenu = isOrderFiltersCollectionChecked();
        setCurrentIndex(newTypeMenu ? 0 : getLastCurrentIndex());
        sendCurrentOrderFiltersCollection();
    }

    //Обновление списка дефолтных
    public static void reCreateDefaultFiltersCollections() {
        orderFiltersCollections = createDefaultFiltersCollections(orderFiltersCollections);
    }

    //Создание дефолтных (первый в списке "Выкл." для пользовательского выбора)
    private static ArrayList<FiltersCollection> createDefaultFiltersCollections(ArrayList<FiltersCollection> ofc) {
        if (ofc == null) ofc = new ArrayList<>();
        //Первым в списке всегда идет пункт "Выкл."
        if (ofc.size() > 0 && ofc.get(0).isSystem()) {
            ofc.get(0).setName(Core.getString(R.string.s_off));
            ofc.get(0).systemType = Enums.CollectionType.System.getNumber();
        } else {
            ofc.add(0, new FiltersCollection(Core.getString(R.string.s_off), Enums.CollectionType.System.getNumber()));
        }
        ofc.get(0).systemType = Enums.CollectionType.System.getNumber();
        return ofc;
    }


    //Показ таба настройки конкретного фильтра
    public static void showOrderFilterSettings(int orderFilterIndex) {
        if (orderFilterIndex <= 0) return;
        try {
            FilterAct.show(Core.getMainActivity(), orderFilterIndex);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    //Показ таба со списком
    public static void showOrderFiltersCollections() {
        try {
            FilterListAct.show(Core.getMainActivity());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    //Добавление нового пользовательского фильтра
    public static int addOrderFiltersCollection() {
        orderFiltersCollections.add(new FiltersCollection(""));
        save();
        return orderFiltersCollections.size() - 1;
    }

    //Удаление пользовательского фильтра
    public static void removeOrderFiltersCollection(int index) {
        int lastIndex = getLastCurrentIndex();
        if (index == lastIndex)
            Preferences.setValue("lastOrderFiltersCollectionIndex", 0);
        else if (index < lastIndex)
            Preferences.setValue("lastOrderFiltersCollectionIndex", lastIndex - 1);

        if (index == getCurrentIndex()) {
            //Если удаляется тот, который применен, то сбрасываем на дефолтный
            setCurrentIndex(0);
        } else if (index < getCurrentIndex()) {
            setCurrentIndex(getCurrentIndex() - 1); //Примененный сдвигается вверх вместе со списком
        }
        orderFiltersCollections.remove(index);
        save();
    }

    //Отправка текущего фильтра на сервер
    public static void sendCurrentOrderFiltersCollection() {
        if (!isOrderFiltersCollectionChecked() || !isShowOrderFiltersBtn()) {
            Network.getInstance().sendOrderFilters(new ArrayList<OrderFilter>());
            return;
        }

        FiltersCollection ofc = getCurrentOrderFilter();
        Network.getInstance().sendOrderFilters(ofc != null ? ofc.filters : new ArrayList<OrderFilter>());
    }


    public static boolean oldLoad(){
        ObjectInputStream ois = null;
        boolean result = false;
        try {
            ois = Utils.openObjectInput(Core.getApplication(), "OrderFilter.dat");
            try {
                UserCollectionOrderFilters userCollectionOrderFilters = (UserCollectionOrderFilters) ois.readObject();
                ArrayList<FiltersCollection> filtersCollections = new ArrayList<>();
                for (OrderFiltersCollection ofc : userCollectionOrderFilters.listFilters) {
                    FiltersCollection fc = new FiltersCollection(ofc.getName());
                    fc.filters = new ArrayList<>(ofc.filters);
                    filtersCollections.add(fc);
                }
                orderFiltersCollections = createDefaultFiltersCollections(filtersCollections);
            } finally {
                ois.close();
            }
            Core.getApplication().deleteFile("OrderFilter.dat");
            save();
            result = true;
        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    //Загрузка
    public static void load() {
        if (!oldLoad()) {
            InputStream ois;
            try {
                ois = Core.getApplication().openFileInput("OrderFilter1.dat");
            } catch (FileNotFoundException e) {
                //Файла нет - загружать и отправлять нечего
                return;
            }
            try {
                Document doc = null;
                try {
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    String xorString = Utils.convertStreamToString(ois);
                    xorString = Utils.XorString(xorString, "");
                    InputStream is = new ByteArrayInputStream(xorString.getBytes());
                    try {
                        doc = db.parse(is);
                    } finally {
                        is.close();
                    }
                } finally {
                    ois.close();
                }

                if (doc != null) {
                    ArrayList<FiltersCollection> filtersCollections = new ArrayList<>();
                    Element root = doc.getDocumentElement();
                    NodeList filterNodes = root.getElementsByTagName("filter");
                    for (int i = 0; i < filterNodes.getLength(); i++) {
                        Element filterElement = (Element) filterNodes.item(i);
                        //инициализация коллекции фильтров
                        String name = filterElement.getAttribute("name");
                        FiltersCollection filtersCollection = new FiltersCollection(name);
                        filtersCollection.systemType = Utils.str2Int(filterElement.getAttribute("systemType"), 0);

                        NodeList itemNodes = filterElement.getElementsByTagName("item");
                        for (int j = 0; j < itemNodes.getLength(); j++) {
                            Element itemElement = (Element) itemNodes.item(j);
                            //инициализация текущего фильтра
                            boolean use = Boolean.parseBoolean(itemElement.getAttribute("use"));
                            int type = Utils.str2Int(itemElement.getAttribute("type"), 0);
                            ArrayList<String> values = new ArrayList<String>();
                            NodeList valueNodes = itemElement.getElementsByTagName("value");
                            for (int k = 0; k < valueNodes.getLength(); k++) {
                                Element valueElement = (Element) valueNodes.item(k);
                                values.add(valueElement.getAttribute(""));
                            }

                            filtersCollection.getOrderFilter(type).use = use;
                            filtersCollection.getOrderFilter(type).values = new ArrayList<String>(values);
                        }
                        filtersCollections.add(filtersCollection);
                    }

                    //подготовка отображаемой коллекции
                    orderFiltersCollections = createDefaultFiltersCollections(filtersCollections);
                }
            } catch (FileNotFoundException ignored) {
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        //Отправляем данные на сервер
        if (isOrderFiltersCollectionChecked()) {
            sendCurrentOrderFiltersCollection();
        }
    }

    //Сохранение
    public static void save() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            sb.append("<filters>");
            for (FiltersCollection filtersCollection : orderFiltersCollections) {
                sb.append("<filter ");
                sb.append("name=\"");
                sb.append(Utils.textToXml(filtersCollection.getName()));
                sb.append("\"");
                sb.append(" systemType=\"");
                sb.append(filtersCollection.systemType);
                sb.append("\" >");

                for (OrderFilter of : filtersCollection.filters) {
                    sb.append("<item ");
                    sb.append("use=\"");
                    sb.append(of.use);
                    sb.append("\" ");
                    sb.append(" type=\"");
                    sb.append(of.type);
                    sb.append("\" >");
                    for (String line : of.values) {
                        sb.append("<value ");
                        sb.append("v=\"");
                        sb.append(line);
                        sb.append("");
                    }
                    sb.append("</item>");
                }
                sb.append("</filter>");
            }
            sb.append("</filters>");

            Utils.saveDatFile(Core.getApplication(), "OrderFilter1.dat", sb);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static ArrayList<TMDriverClasses.ListItem> getValuesForSettings(OrderFiltersEnum type, ArrayList<String> selectedValues) {
        ArrayList<TMDriverClasses.ListItem> items = new ArrayList<>();
        try {
            boolean no;

            switch (type) {
                case SourceZones:
                case DestZones:
                    if (Core.getTMService() != null && Core.getTMService().getZonesStorage() != null &&
                            Core.getTMService().getZonesStorage().getZones() != null) {
                        no = selectedValues != null && !selectedValues.isEmpty() && selectedValues.indexOf(String.valueOf(0)) > -1;
                        items.add(new TMDriverClasses.ListItem(0, Core.getString(R.string.s_no_zone), no));
                        ArrayList<TMDriverClasses.Zone> zones = Core.getTMService().getZonesStorage().getZones();
                        for (int i = 0; i < zones.size(); i++) {
                            boolean enable = selectedValues != null && !selectedValues.isEmpty() &&
                                    selectedValues.indexOf(String.valueOf(zones.get(i).id)) > -1;
                            items.add(new TMDriverClasses.ListItem(zones.get(i).id, zones.get(i).name, enable));
                        }
                    }
                    break;

                case SourceParks:
                case DestParks:
                    if (Core.getParkingList() != null) {
                        no = selectedValues != null && !selectedValues.isEmpty() && selectedValues.indexOf(String.valueOf(0)) > -1;
                        items.add(new TMDriverClasses.ListItem(0, Core.getString(R.string.s_no_parks), no));
                        List<ParkingItem> parkings = Core.getParkingList();
                        for (int i = 0; i < parkings.size(); i++) {
                            boolean enable = selectedValues != null && !selectedValues.isEmpty() &&
                                    selectedValues.indexOf(String.valueOf(parkings.get(i).id)) > -1;
                            items.add(new TMDriverClasses.ListItem(parkings.get(i).id, parkings.get(i).name, enable));
                        }
                    }
                    break;

                default:
//                тут значения отсутствуют
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return items;
    }

    public static ArrayList<TMDriverClasses.ListItem> getValuesForSpinner(int filterNumber) {
        //Получает список значений для списка с выбором (CityCountryOrdersEnabled)
        OrderFiltersEnum enumType = OrderFiltersEnum.value(filterNumber);
        ArrayList<TMDriverClasses.ListItem> list = new ArrayList<>();
        try {
            switch (enumType) {
                case CityCountryOrdersEnabled:
                    list.add(new TMDriverClasses.ListItem(CityCountryOrderEnum.City.getNumber(), CityCountryOrderEnum.City.toString()));
                    list.add(new TMDriverClasses.ListItem(CityCountryOrderEnum.Country.getNumber(), CityCountryOrderEnum.Country.toString()));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return list;
    }

    public static void sortAllowedOrder() {
        try {
            Arrays.sort(allowedArray, new Comparator<OrderFilter>() {
                @Override
                public int compare(OrderFilter lhs, OrderFilter rhs) {
                    int lNumber = getNumber(lhs.type);
                    int rNumber = getNumber(rhs.type);
                    if(lNumber < rNumber) return -1;
                    if(lNumber > rNumber) return 1;
                    // если значения равны вернем 0
                    return 0;
                }

                private int getNumber(int type){
                    switch (OrderFiltersEnum.value(type)){
                        case CityCountryOrdersEnabled:{
                            return OrderFiltersEnum.CountryOrders.getNumber();
                        }
                        //Ставим эти фильтры на одно место в списке с фильтром расстояния
                        case HideOrdersWithoutCoords:
                        case ShowOrdersWithoutCoords:{
                            return OrderFiltersEnum.OrderDistances.getNumber();
                        }
                        default:{
                            return type;
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
